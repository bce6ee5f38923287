package com.bridato.syncdrive.android.model.datalayer.gui.callback;

/**
 * Told whether the user's store in the cloud could be made ready.
 */
public interface CreateStoreCallback {

    void onCreateStoreSuccess();

    void onCreateStoreError(Exception exception);
}
