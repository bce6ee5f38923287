package com.bridato.syncdrive.android.ui.util;

/*
 * Callbacks through which the menu helper triggers dialogs / progress
 * indicators
 */
public interface SyncAllNowMenuHelper$ShowDialog
{
    /**
     * Called after GET_ALERTS finds a provisioned google.portal endpoint.
     */
    void onReady();

    void onFailure();

    void showSyncFailure();

    void launchUrl(String string);

    void hideProgress();
}
