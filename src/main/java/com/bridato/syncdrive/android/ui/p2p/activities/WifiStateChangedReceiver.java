/*
 * Handles Wi-Fi state broadcasts registered by connectToWifiForTransfer after it found Wi-Fi off.
 * Once the state is enabled and scan-on-enable is configured, it starts a scan and tries
 * connectToNearbyRouter with the results already on hand. If there are none, it registers
 * WifiScanReceiver to retry when new results arrive. All other states are ignored.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;

import com.bridato.syncdrive.android.ui.R;

import java.util.List;

class WifiStateChangedReceiver extends BroadcastReceiver {
    final MctAbstractStartupActivity activity;

    private String ssid;

    public WifiStateChangedReceiver(final MctAbstractStartupActivity transferServerPairingActivity,
            final String ssid) {
        activity = transferServerPairingActivity;
        this.ssid = ssid;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A missing extra reads as unknown and falls to the default branch.
        final int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                WifiManager.WIFI_STATE_UNKNOWN);

        switch (wifistate) {
            case WifiManager.WIFI_STATE_ENABLED:
                LocalBroadcastManager
                        .getInstance(activity)
                        .unregisterReceiver(activity.wifiStateReceiver);

                // With this resource false, nothing further happens after Wi-Fi comes on.
                if (activity.getResources().getBoolean(R.bool.mct_scan_on_wifi_enabled)) {
                    // startScan does not wait for the scan to finish, so the results read next may
                    // be empty.
                    activity.wifiManager.startScan();
                    activity.mLog.d(MctBaseActivity.TAG,
                            "Wifi enabled for MCT --and Now trying to connect to router");
                    final List<ScanResult> scanResults = activity.wifiManager
                            .getScanResults();
                    if (scanResults != null && scanResults.size() > 0) {
                        activity.connectToNearbyRouter(scanResults, ssid);
                    } else {
                        // No scan results yet, so wait for the scan broadcast.
                        activity.mLog.d(MctBaseActivity.TAG,
                                "Scan Results did not show up. Register for Scan Broadcast");
                        // Stored in the activity's field so its onPause and onDestroy can
                        // unregister it.
                        activity.wifiScanReceiver = new WifiScanReceiver(activity, ssid);
                        activity.registerReceiver(activity.wifiScanReceiver,
                                new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                    }
                }
                break;
            default:
                break;
        }
    }
}
