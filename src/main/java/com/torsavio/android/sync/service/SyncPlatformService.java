package com.torsavio.android.sync.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.torsavio.android.sync.service.impl.SyncManagerImpl;

import java.util.Hashtable;
import java.util.Map;

/**
 * Hosts the contacts sync service: clients bind it by the action {@code <package>.sync.rpc.ISyncManager}
 * and get SyncManagerImpl as their ISyncManager; a start with the extra "action" (an SMS or network
 * broadcast, a retry alarm) hands that topic and the other extras to SyncManagerImpl.processEvent.
 */
public class SyncPlatformService extends Service {

    private SyncManagerImpl fManager;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            fManager = new SyncManagerImpl(getApplicationContext());
        } catch (Exception e) {
            throw new IllegalStateException("the sync platform cannot start", e);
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
        fManager.stopManager();
        super.onDestroy();
    }
}
