package com.bridato.syncdrive.android.ui.gui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Tells the user when the phone leaves Wi-Fi for the mobile network. The application starts and
 * stops the watch (initialize/release); the screen in front registers itself, and only a screen
 * that listens to Wi-Fi gets the dialog.
 */
@Singleton
public class NetworkSwitchingDialogs extends BroadcastReceiver {

    private static final String LOG_TAG = "NetworkSwitchingDialogs";
    private final Context context;
    private final Log log;
    private Activity activity;
    private boolean listenToWifi;
    private boolean onWifi;
    private boolean initialized;

    @Inject
    public NetworkSwitchingDialogs(Context context, Log log) {
        this.context = context;
        this.log = log;
    }

    public synchronized void initialize() {
        if (!initialized) {
            onWifi = isWifiConnected();
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            initialized = true;
        }
    }

    public synchronized void release() {
        if (initialized) {
            context.unregisterReceiver(this);
            initialized = false;
        }
        activity = null;
    }

    public synchronized void register(Activity activity, boolean listenToWifi) {
        this.activity = activity;
        this.listenToWifi = listenToWifi;
    }

    public synchronized void unregister(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        boolean wifiNow = isWifiConnected();
        boolean switchedToMobile = onWifi && !wifiNow && isConnected();
        onWifi = wifiNow;
        Activity current;
        synchronized (this) {
            current = listenToWifi ? activity : null;
        }
        if (switchedToMobile && current != null && !current.isFinishing()) {
            log.d(LOG_TAG, "Wi-Fi lost, now on the mobile network");
            new AlertDialog.Builder(current).setTitle(R.string.network_switch_title)
                    .setMessage(R.string.network_switch_body)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }

    private boolean isWifiConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
