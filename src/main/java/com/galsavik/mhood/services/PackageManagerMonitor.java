package com.galsavik.mhood.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Registered by JioServiceManager for PACKAGE_REMOVED. When the companion package goes, the bound
 * services drop, and checkServicesInstalled() rebinds them once it is back.
 */
final class PackageManagerMonitor extends BroadcastReceiver {
    PackageManagerMonitor() {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("package:com.galsavik.mhood.services".equals(intent.getDataString())) {
            Log.w(JioServiceManager.TAG, "Services package removed");
        }
    }
}
