package com.bridato.syncdrive.android.model.datalayer.gui.callback;

import com.minonia.util.Log;

/**
 * A list's callback that counts the page loads started (onLoadStarted) and not yet answered: a
 * page load is pending while the count is above zero.
 */
public abstract class AbstractListGuiCallback<T> extends AbstractGuiCallback<T> implements ListGuiCallback<T> {

    private int pendingLoads;

    protected AbstractListGuiCallback(Log log) {
        super(log);
    }

    /** Called by the end point when it starts loading a page for this callback. */
    public synchronized void onLoadStarted() {
        cancelled = false;
        pendingLoads++;
    }

    /** Called by the end point when a page load ends, just before it answers (success or error). */
    public synchronized void onLoadFinished() {
        if (pendingLoads > 0) {
            pendingLoads--;
        }
    }

    @Override
    public synchronized boolean isLoading() {
        return pendingLoads > 0;
    }

    /**
     * True while another page load than the one just answered is still running; the answered one
     * was counted off (onLoadFinished) before its answer.
     */
    protected synchronized boolean hasPendingLoad() {
        return pendingLoads > 0;
    }

    @Override
    public void onError(Exception exception) {
        super.onError(exception);
    }

    @Override
    public synchronized void cancel() {
        super.cancel();
        pendingLoads = 0;
    }
}
