package com.torsavio.android.sync.service.impl.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.handler.AbstractHandler;
import com.torsavio.android.sync.rpc.ErrorCodes;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

/**
 * sp/action/updateOperation: opens the update URL that the last update check stored (updUrl), or
 * the one the request carries; fails with code 11 when there is none.
 */
public class UpdateServiceHandler extends AbstractHandler {

    public UpdateServiceHandler() {
        super("sp/action/updateOperation/complete");
    }

    @Override
    protected void handleEventInternal(Event event, ServiceReference ref) throws SyncplatformServiceException {
        String url = (String) event.getProperty("updUrl");
        if (url == null) {
            url = fPreferences.getString("updUrl", null);
        }
        if (TextUtils.isEmpty(url)) {
            throw new SyncplatformServiceException(ErrorCodes.UNKNOWN_ERROR, "no update URL");
        }
        Context context = (Context) fContext.getService(Context.class.getName());
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
