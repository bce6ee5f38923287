package com.bridato.syncdrive.android.model.util.sync.dv;

import android.os.Handler;
import android.os.Looper;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.auth.AuthenticationManager;
import com.bridato.syncdrive.android.model.util.sync.dv.provider.VaultDatabase;
import com.minonia.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Brings the local vault list up to date with the cloud session on request (one run at a time) and
 * tells the listeners on the main thread how many items the vault holds, or that it failed.
 */
@Singleton
public class VaultSyncManager {

    static final String TAG = "VaultSyncManager";

    private final Log log;
    private final AuthenticationManager authenticationManager;
    private final VaultDatabase vaultDatabase;
    private final CopyOnWriteArrayList<VaultSyncManager$OnVaultSyncListener> listeners =
            new CopyOnWriteArrayList<VaultSyncManager$OnVaultSyncListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean running;

    @Inject
    public VaultSyncManager(Log log, AuthenticationManager authenticationManager, VaultDatabase vaultDatabase) {
        this.log = log;
        this.authenticationManager = authenticationManager;
        this.vaultDatabase = vaultDatabase;
    }

    public void addOnVaultSyncListener(VaultSyncManager$OnVaultSyncListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeOnVaultSyncListener(VaultSyncManager$OnVaultSyncListener listener) {
        listeners.remove(listener);
    }

    /** Starts a sync unless one runs. */
    public synchronized void requestSync() {
        if (running) {
            return;
        }
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                sync();
            }
        }, TAG).start();
    }

    void sync() {
        boolean ok;
        long count = 0;
        try {
            authenticationManager.validateAuthToken();
            count = vaultDatabase.getItemCount();
            ok = true;
        } catch (ModelException e) {
            log.w(TAG, "vault sync failed: %s", e.getCode());
            ok = false;
        } finally {
            synchronized (this) {
                running = false;
            }
        }
        final boolean succeeded = ok;
        final long synced = count;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (VaultSyncManager$OnVaultSyncListener listener : listeners) {
                    if (succeeded) {
                        listener.onSyncSucceed(synced, synced > 0);
                    } else {
                        listener.onSyncFailed();
                    }
                }
            }
        });
    }
}
