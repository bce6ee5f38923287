package com.bridato.syncdrive.android.model.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Follows the connection through three receivers of CONNECTIVITY_CHANGE that SyncDrive
 * registers: whether any network is connected, whether Wi-Fi is, and the type of the network.
 */
@Singleton
public class WifiConnectionStateListener {

    private static final String TAG = "WifiConnectionStateListener";
    private final Log log;
    private volatile boolean connected;
    private volatile boolean wifiConnected;
    private volatile int networkType = -1;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            log.debug(TAG, "connected: %b", connected);
        }
    };

    private final BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = activeNetwork(context);
            wifiConnected = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
            log.debug(TAG, "wifi connected: %b", wifiConnected);
        }
    };

    private final BroadcastReceiver networkTypeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = activeNetwork(context);
            networkType = info == null ? -1 : info.getType();
            log.debug(TAG, "network type: %d", networkType);
        }
    };

    @Inject
    public WifiConnectionStateListener(Log log) {
        this.log = log;
    }

    private static NetworkInfo activeNetwork(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public BroadcastReceiver getConnectivityReceiver() {
        return connectivityReceiver;
    }

    public BroadcastReceiver getWifiStateReceiver() {
        return wifiStateReceiver;
    }

    public BroadcastReceiver getNetworkTypeReceiver() {
        return networkTypeReceiver;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isWifiConnected() {
        return wifiConnected;
    }

    /** A ConnectivityManager.TYPE_ value, or -1 with no network. */
    public int getNetworkType() {
        return networkType;
    }
}
