/*
 * Retries router discovery on each scan-results broadcast, calling scanForRouters with the stored
 * screen name unless the device is already on a whitelisted network.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class WifiScanReceiver extends BroadcastReceiver {
    final MctAbstractStartupActivity activity;

    private String ssid;

    public WifiScanReceiver(final MctAbstractStartupActivity transferServerPairingActivity,
            final String ssid) {
        activity = transferServerPairingActivity;
        this.ssid = ssid;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        activity.mLog.d(MctBaseActivity.TAG, "Inside WifiScan Receiver");
        // It stays registered until the activity's onPause or onDestroy, so each new scan repeats
        // the attempt while no whitelisted network is connected.
        if (!activity.isConnectedToRouter()) {
            activity.scanForRouters(ssid);
        }
    }
}
