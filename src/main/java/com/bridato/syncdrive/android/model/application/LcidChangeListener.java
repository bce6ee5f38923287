package com.bridato.syncdrive.android.model.application;

/**
 * Told when the user's account id (lcid) changed: the app logs out and starts anew.
 */
public interface LcidChangeListener {

    void onLcidChanged();
}
