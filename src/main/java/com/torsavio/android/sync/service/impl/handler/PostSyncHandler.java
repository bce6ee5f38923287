package com.torsavio.android.sync.service.impl.handler;

import android.content.Context;

import com.torsavio.android.handler.AbstractHandler;
import com.torsavio.android.sync.utils.ContentProviderUtils;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

/**
 * Around a sync: before it the account is marked as syncing (syncTypeInProgress 1); after it the
 * mark is cleared and the contacts statistics of the dataclasses provider get the sync's time and
 * status (and the time of success).
 */
public class PostSyncHandler extends AbstractHandler {

    public static final String STAGE_PRE_SYNC = PostSyncHandler.class.getName() + "/pre_sync";
    public static final String STAGE_POST_SYNC = PostSyncHandler.class.getName() + "/post_sync";

    public PostSyncHandler() {
        super("sp/action/sync/complete");
    }

    @Override
    protected void handleEventInternal(Event event, ServiceReference ref) {
        String accountName = (String) event.getProperty("accountName");
        if (accountName == null) {
            return;
        }
        if (STAGE_PRE_SYNC.equals(ref.getStage())) {
            writeIntoAccountsPrefs("syncTypeInProgress", 1, 3, accountName);
            return;
        }
        writeIntoAccountsPrefs("syncTypeInProgress", -1, 3, accountName);
        int status = event.getResult() == null ? 3 : event.getResult().getStatus();
        long now = System.currentTimeMillis();
        Context context = (Context) fContext.getService(Context.class.getName());
        ContentProviderUtils.synchronizeDataclass(context.getContentResolver(), "contacts", accountName, status, now,
                status == 0 ? now : -1, -1, -1, -1);
    }
}
