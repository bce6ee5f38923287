package com.bridato.syncdrive.android.model.datalayer.gui.callback;

import android.content.Context;

import com.minonia.util.Log;

/**
 * Receives the answer of a data-layer call made for a screen: onSuccess with the result, or
 * onError. A cancelled callback is told nothing more.
 */
public abstract class AbstractGuiCallback<T> {

    private static final String TAG = "AbstractGuiCallback";

    protected final Log log;
    protected volatile boolean cancelled;
    protected Context context;

    protected AbstractGuiCallback() {
        this(null);
    }

    protected AbstractGuiCallback(Log log) {
        this.log = log;
    }

    public abstract void onSuccess(T result);

    /** By default an error is only logged. */
    public void onError(Exception exception) {
        if (log != null) {
            log.warn(TAG, "onError: %s", exception);
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
