package com.bridato.syncdrive.android.ui.adapters;

/**
 * Told when a page of a list has arrived or failed, so the screen can stop its loading view.
 */
public interface OnLoadingListener {

    void onLoaded();
}
