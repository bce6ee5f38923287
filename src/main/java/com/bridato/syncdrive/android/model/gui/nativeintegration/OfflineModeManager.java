package com.bridato.syncdrive.android.model.gui.nativeintegration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.minonia.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Follows the network. When it goes, or a call fails for want of it, the app enters offline mode
 * (where that is available: not in limited mode): screens show what they have cached and a
 * message board. When it comes back, the app leaves offline mode. Listeners hear of both.
 */
@Singleton
public class OfflineModeManager {

    private static final String TAG = "OfflineModeManager";

    private final Context context;
    private final Log log;
    private final ApiConfigManager apiConfigManager;
    private final AuthenticationStorage authenticationStorage;
    private final List<OfflineModeManager$OnAppNetworkChangedListener> listeners =
            new ArrayList<OfflineModeManager$OnAppNetworkChangedListener>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            updateNetwork();
        }
    };
    private volatile boolean networkAvailable;
    private volatile boolean offlineMode;
    private boolean registered;

    @Inject
    public OfflineModeManager(Context context, Log log, ApiConfigManager apiConfigManager,
            AuthenticationStorage authenticationStorage) {
        this.context = context;
        this.log = log;
        this.apiConfigManager = apiConfigManager;
        this.authenticationStorage = authenticationStorage;
        networkAvailable = readNetwork();
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registered = true;
    }

    private boolean readNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    void updateNetwork() {
        networkAvailable = readNetwork();
        log.debug(TAG, "network available: %b", networkAvailable);
        setOfflineMode(!networkAvailable && isOfflineModeAvailable());
    }

    private void setOfflineMode(boolean offline) {
        List<OfflineModeManager$OnAppNetworkChangedListener> copy;
        synchronized (listeners) {
            if (offlineMode == offline) {
                return;
            }
            offlineMode = offline;
            copy = new ArrayList<OfflineModeManager$OnAppNetworkChangedListener>(listeners);
        }
        for (OfflineModeManager$OnAppNetworkChangedListener listener : copy) {
            listener.OnAppNetworkChanged(offline);
        }
    }

    public void addOnAppNetworkChangedListener(OfflineModeManager$OnAppNetworkChangedListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeOnAppNetworkChangedListener(OfflineModeManager$OnAppNetworkChangedListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * A call failed: when the network is gone, or the failure was the connection's, the app
     * enters offline mode. With a null error the network state alone decides.
     */
    public void handleNetworkError(Exception error) {
        networkAvailable = readNetwork();
        boolean connectionFailure = error instanceof IOException
                || (error instanceof ModelException && "err_io".equals(((ModelException) error).getCode()));
        if ((!networkAvailable || connectionFailure) && isOfflineModeAvailable()) {
            setOfflineMode(true);
        }
    }

    /** Offline mode exists unless the app runs in limited mode. */
    public boolean isOfflineModeAvailable() {
        return !apiConfigManager.isLimitedMode();
    }

    public boolean isOfflineModeEnabled() {
        return offlineMode;
    }

    public boolean isNetworkUnavailable() {
        return !networkAvailable;
    }

    public boolean isOffline() {
        return offlineMode || !networkAvailable;
    }

    public boolean isOnline() {
        return !isOffline();
    }

    /** The screens wait for a login while the user is not authenticated but could be. */
    public boolean isAuthPending() {
        return networkAvailable && !authenticationStorage.isAuthenticated();
    }

    /** The screens wait while the configuration must still be loaded and can be. */
    public boolean isWaitingForConfig() {
        return networkAvailable && apiConfigManager.isConfigReloadNeeded();
    }

    /** The message board tells the user of offline mode. */
    public boolean isMessageBoardEnabled() {
        return offlineMode;
    }

    public void release() {
        synchronized (listeners) {
            listeners.clear();
        }
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }
}
