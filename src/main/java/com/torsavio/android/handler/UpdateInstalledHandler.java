package com.torsavio.android.handler;

import android.content.Context;
import android.content.pm.PackageManager;

import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

/**
 * Before a sync: when the app's version differs from the one of the last sync (an update was
 * installed), the sync sends the device information again.
 */
public class UpdateInstalledHandler extends AbstractHandler {

    public UpdateInstalledHandler() {
        super(null);
    }

    @Override
    protected void handleEventInternal(Event event, ServiceReference ref) {
        Context context = (Context) fContext.getService(Context.class.getName());
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (fPreferences.getInt("installedVersionCode", -1) != versionCode) {
            fPreferences.putBoolean("smForceSendDevinfo", true);
            fPreferences.putInt("installedVersionCode", versionCode);
        }
    }
}
