package com.torsavio.android.sync.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.torsavio.android.sync.service.impl.SyncManagerImpl;

import java.util.Hashtable;
import java.util.Map;

/**
 * Hosts the contacts sync service: clients bind it by the action {@code <package>.sync.rpc.ISyncManager}
 * and get SyncManagerImpl as their ISyncManager; a start with the extra "action" (an SMS or network
 * broadcast, a retry alarm) hands that topic and the other extras to SyncManagerImpl.processEvent.
 * While it runs, a change of the network connection is handed on as sp/broadcast/network.
 */
public class SyncPlatformService extends Service {

    private SyncManagerImpl fManager;

    private final BroadcastReceiver fNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fManager.processEvent("sp/broadcast/network", null, new Hashtable<String, Object>());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            fManager = new SyncManagerImpl(getApplicationContext());
        } catch (Exception e) {
            throw new IllegalStateException("the sync platform cannot start", e);
        }
        IntentFilter network = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= 26) {
            registerReceiver(fNetworkReceiver, network, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(fNetworkReceiver, network);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return fManager;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null && extras.getString("action") != null) {
            Map<String, Object> properties = new Hashtable<String, Object>();
            for (String key : extras.keySet()) {
                if (extras.get(key) != null) {
                    properties.put(key, extras.get(key));
                }
            }
            fManager.processEvent(extras.getString("action"), null, properties);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(fNetworkReceiver);
        fManager.stopManager();
        super.onDestroy();
    }
}
