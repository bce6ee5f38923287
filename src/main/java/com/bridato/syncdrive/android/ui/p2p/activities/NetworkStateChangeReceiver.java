/*
 * Waits for connectivity changes after connectToRouter starts a connection, and once Wi-Fi reports
 * connected it unregisters itself and sends two local broadcasts. The first carries the SSID of
 * the scan result it was built with. The second is a bare network event. Every other connectivity
 * broadcast is ignored.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.support.v4.content.LocalBroadcastManager;

class NetworkStateChangeReceiver extends BroadcastReceiver {
    final MctAbstractStartupActivity activity;

    private ScanResult scanResult;

    public NetworkStateChangeReceiver(
            final MctAbstractStartupActivity transferServerPairingActivity,
            final ScanResult result) {
        activity = transferServerPairingActivity;
        scanResult = result;
    }


    @Override
    public void onReceive(final Context context, final Intent intent) {
        final NetworkInfo networkInfo = activity.mConnectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Every connectivity broadcast triggers the check, but only a connected Wi-Fi network
        // moves on.
        if (networkInfo.isConnected()) {
            try {
                // Unregistering comes first so later connectivity events do nothing; an
                // IllegalArgumentException from a repeat delivery after removal is ignored.
                activity.getApplicationContext().unregisterReceiver(
                        NetworkStateChangeReceiver.this);
            } catch (final IllegalArgumentException e) {
                // ignore
            }
            final String ssid = scanResult.SSID;

            // The SSID broadcast is sent before the bare network broadcast.
            Intent i = new Intent();
            i.setAction("com.minonia.p2p.ssid");
            i.putExtra("ssid", ssid);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(
                    i);

            i = new Intent();
            i.setAction("com.minonia.p2p.network");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(
                    i);
        }
    }
}
