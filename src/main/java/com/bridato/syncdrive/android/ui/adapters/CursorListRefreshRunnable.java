/*
 * Asks the callback mechanism's paging adapter to refresh, and does nothing once the adapter has
 * been cleared by release.
 */
package com.bridato.syncdrive.android.ui.adapters;

class CursorListRefreshRunnable implements Runnable {
    final CursorListGuiCallback callback;

    CursorListRefreshRunnable(CursorListGuiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (this.callback.mechanism.pagingAdapter != null) {
            this.callback.mechanism.pagingAdapter.refresh();
        }
    }
}
