package com.bridato.syncdrive.android.model.nab;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Gives callers the SyncManager of SyncManagerService: binds the service and waits for its local
 * binder. Call it off the main thread, since the connection arrives there; on the main thread it
 * answers only once the binding has been made.
 */
public class SyncManagerClientHelper {

    static final long BIND_TIMEOUT_SECONDS = 30;

    private final Context context;
    private volatile SyncManager syncManager;
    private volatile CountDownLatch connected;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof SyncManagerService.SyncManagerLocalBinder) {
                syncManager = ((SyncManagerService.SyncManagerLocalBinder) binder).getSyncManager();
            }
            connected.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            syncManager = null;
        }
    };

    @Inject
    public SyncManagerClientHelper(Context context) {
        this.context = context;
        // Bound at once, so that a caller on the main thread (a cancel) later finds it connected.
        bind(new Intent(context, SyncManagerService.class));
    }

    private synchronized void bind(Intent intent) {
        if (!bound) {
            connected = new CountDownLatch(1);
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    public SyncManager getSyncManager() throws NabException {
        return getSyncManager(false);
    }

    /**
     * @param startService also start the service, so that it outlives this binding (the initial
     *            setup keeps its state there)
     */
    public synchronized SyncManager getSyncManager(boolean startService) throws NabException {
        Intent intent = new Intent(context, SyncManagerService.class);
        if (startService) {
            context.startService(intent);
        }
        if (syncManager != null) {
            return syncManager;
        }
        bind(intent);
        if (!bound) {
            throw new NabException("Could not connect to NAB Service.");
        }
        // The connection arrives on the main thread, so the main thread cannot wait for it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                connected.await(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (syncManager == null) {
            throw new NabException("Could not connect to NAB Service.");
        }
        return syncManager;
    }

    public synchronized void unbindSyncManager() {
        if (bound) {
            bound = false;
            syncManager = null;
            context.unbindService(connection);
        }
    }
}
