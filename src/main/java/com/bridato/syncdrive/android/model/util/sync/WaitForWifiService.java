package com.bridato.syncdrive.android.model.util.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.bridato.syncdrive.android.model.application.InjectedService;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Runs while a scheduled backup waits for Wi-Fi: when Wi-Fi connects it starts the backup with the
 * flags it was kept with and ends.
 */
public class WaitForWifiService extends InjectedService {

    static final String TAG = "WaitForWifiService";

    @Inject
    Log mLog;
    @Inject
    SyncUtils mSyncUtils;
    @Inject
    WifiStatusProvider mWifiStatusProvider;

    private boolean registered;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkWifi();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!registered) {
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
        checkWifi();
        return START_STICKY;
    }

    void checkWifi() {
        if (!mSyncUtils.isWaitingForWifi()) {
            stopSelf();
            return;
        }
        if (mWifiStatusProvider.isWifiConnected()) {
            int flags = mSyncUtils.getWifiWaitReason();
            mLog.d(TAG, "Wi-Fi is back, starting the backup with flags %d #WFW", flags);
            // startBackup ends the wait (cancelWaitingForWifi), which also stops this service.
            mSyncUtils.startBackup(getApplicationContext(), flags);
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        if (registered) {
            unregisterReceiver(connectivityReceiver);
            registered = false;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
