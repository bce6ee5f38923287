package com.bridato.syncdrive.android.model.util.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Follows the data connection (while the app listens) and tells the active listeners when it
 * changes or is lost.
 */
@Singleton
public class ConnectivityState {

    /** Told of connection changes while {@link #isActive()}. */
    public interface Listener {
        boolean isActive();

        /** @param connectivityType a ConnectivityManager.TYPE_* value */
        void onConnectivityChanged(int connectivityType);

        void onConnectivityLost();
    }

    private final Context context;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private boolean listening;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            NetworkInfo info = getActiveNetwork();
            for (Listener listener : listeners) {
                if (!listener.isActive()) {
                    continue;
                }
                if (info == null || !info.isConnected()) {
                    listener.onConnectivityLost();
                } else {
                    listener.onConnectivityChanged(info.getType());
                }
            }
        }
    };

    @Inject
    public ConnectivityState(Context context) {
        this.context = context;
    }

    NetworkInfo getActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public void addListener(Listener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public synchronized void startListening() {
        if (!listening) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            listening = true;
        }
    }

    public synchronized void stopListening() {
        if (listening) {
            context.unregisterReceiver(receiver);
            listening = false;
        }
    }
}
