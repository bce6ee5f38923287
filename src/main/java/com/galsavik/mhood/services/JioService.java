/*
 * Base class for a connection to a bound remote service. bind resolves the named service, calls
 * bindService and tracks state; onServiceConnected turns the binder into a typed interface through
 * createInterface and notifies the listener. A private looper thread, started on the first bind,
 * runs delayed retries when bindService returns false. Up to six retries, one second apart, are
 * scheduled before the state becomes FAILED. A disconnect clears the interface and rebinds with
 * the stored names; unbind stops binding, calls releaseResources and shuts the looper thread down.
 */
package com.galsavik.mhood.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.Semaphore;

public abstract class JioService<T> implements ServiceConnection {
    protected final JioService$ConnectionListener listener;
    private final Handler mainHandler;
    /**
     * Typed interface built from the binder; it is null until the first connect and again after a
     * disconnect.
     */
    protected T serviceInterface;
    public Context appContext;
    /**
     * Handler for the worker looper; LooperThread sets it and unbind clears it.
     */
    Handler workerHandler;
    protected JioService$State state = JioService$State.UNBOUND;
    protected String packageName;
    protected String serviceClassName;
    private Thread workerThread;
    /**
     * Counts consecutive bindService failures; it is reset to zero on connect and by
     * resetAndRebind.
     */
    private int bindRetries = 0;

    protected JioService(Context context, JioService$ConnectionListener listener) {
        this.listener = listener;
        this.appContext = context.getApplicationContext();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Subclasses wrap the raw binder in their typed interface; this is called on each connect.
     */
    public abstract T createInterface(IBinder binder);

    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        this.state = JioService$State.BOUND;
        // Connecting clears the failure count, so a later disconnect gets the full six retries
        // again.
        this.bindRetries = 0;

        this.serviceInterface = this.createInterface(binder);
        if(this.listener != null) {
            this.listener.onConnected();
        }

        // Runs after the listener, with serviceInterface already set.
        this.onServiceReady();
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        this.serviceInterface = null;
        this.state = JioService$State.UNBOUND;
        this.onServiceLost();
        // Rebinds with the names saved by the last bind; state is UNBOUND here, so bind goes
        // ahead.
        this.bind(this.packageName, this.serviceClassName);
    }

    public void onServiceReady() {
    }

    public void onServiceLost() {
    }

    protected final synchronized void bind(String packageName, String serviceClassName) {
        // Only the first bind, or the first bind after unbind, starts a worker thread.
        if(this.workerThread == null) {
            // Start the worker looper thread and wait until its handler is set
            Semaphore quitIndicator = new Semaphore(1, true);
            try {
                // Takes the only permit, so the second acquire below blocks until LooperThread
                // releases it after setting workerHandler. This ensures workerHandler exists
                // before a retry is posted at the end of bind.
                quitIndicator.acquire();
            } catch (InterruptedException interruptedException) {}
            this.workerThread = new LooperThread(this, quitIndicator);
            this.workerThread.start();
            try {
                quitIndicator.acquire();
                quitIndicator.release();
            } catch (InterruptedException interruptedException) {}
        }

        // Calls made while BINDING, BOUND or FAILED do nothing, so repeated bind calls do not
        // stack connections.
        if(this.state == JioService$State.UNBOUND) {
            this.state = JioService$State.BINDING;
            this.packageName = packageName;
            this.serviceClassName = serviceClassName;
            Intent intent = new Intent();
            intent.setClassName(this.packageName, this.serviceClassName);
            // An empty list means no installed package provides the named class; this fails at
            // once, without retrying.
            List<ResolveInfo> services = this.appContext.getPackageManager().queryIntentServices(intent, 0);
            if(services.isEmpty()) {
                Log.e("JioService", "Service not installed: " + packageName + " " + serviceClassName);
                this.state = JioService$State.FAILED;
                if(this.listener != null) {
                    this.listener.onConnectionFailed();
                }
            } else if(!this.appContext.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                ++this.bindRetries;
                // For example, failures 1 through 6 each schedule a ReconnectTask after 1000 ms,
                // and the seventh consecutive false gives up with FAILED.
                if(this.bindRetries > 6) {
                    Log.e("JioService", "bindService returned false, retries exceeded, failing the service: " + packageName + " " + serviceClassName);
                    this.state = JioService$State.FAILED;
                    if(this.listener != null) {
                        this.listener.onConnectionFailed();
                    }
                } else {
                    // Goes back to UNBOUND so the ReconnectTask's bind passes the state check.
                    this.state = JioService$State.UNBOUND;
                    this.workerHandler.postDelayed(new ReconnectTask(this), 1000L);
                }
            }
        }

    }

    protected final synchronized void unbind() {
        // Unbinds only when a bind was requested, because unbindService throws for a connection
        // that was never registered.
        if(this.state == JioService$State.BOUND || this.state == JioService$State.BINDING) {
            this.appContext.unbindService(this);
            this.state = JioService$State.UNBOUND;
        }

        // releaseResources runs in every state, even when nothing was bound.
        this.releaseResources();
        if(this.workerThread != null) {
            // Ask the worker looper to quit and wait for the thread to end
            Semaphore quitIndicator = new Semaphore(1, true);
            try {
                quitIndicator.acquire();
            } catch (InterruptedException interruptedException) {}

            // Posted to the worker looper; the second acquire waits until the task has quit the
            // looper, then join waits for the thread to end.
            Runnable quitTask = new LooperQuitTask(this, quitIndicator);
            if(this.workerHandler != null) {
                this.workerHandler.post(quitTask);
            } else {
                Log.e("JioService", "postTask> Not posting task, background worker not running");
            }

            try {
                quitIndicator.acquire();
                quitIndicator.release();
                this.workerThread.join();
            } catch (InterruptedException interruptedException) {}

            // Cleared so that the next bind starts a fresh worker thread.
            this.workerHandler = null;
            this.workerThread = null;
        }

    }

    /**
     * Does nothing unless the state is FAILED, and it rebinds only if an earlier bind stored the
     * names.
     */
    protected final void resetAndRebind() {
        if(JioService$State.FAILED.equals(this.state)) {
            this.bindRetries = 0;
            this.state = JioService$State.UNBOUND;
            if(this.packageName != null && this.serviceClassName != null) {
                this.bind(this.packageName, this.serviceClassName);
            }
        }

    }

    protected final boolean isBound() {
        return JioService$State.BOUND.equals(this.state);
    }

    /**
     * Guards calls on serviceInterface; it throws until onServiceConnected has run.
     */
    protected final void checkAvailable() {
        if(this.serviceInterface == null) {
            throw new IllegalStateException("The service is not available.");
        }
    }

    protected abstract void releaseResources();
}
