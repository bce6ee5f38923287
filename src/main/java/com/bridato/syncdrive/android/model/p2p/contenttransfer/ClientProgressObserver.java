package com.bridato.syncdrive.android.model.p2p.contenttransfer;

/**
 * Told by MobileContentTransferServiceWrapper how a restore on the target goes.
 */
public interface ClientProgressObserver {
    void onTransferStarted();

    /** status is "transfer.complete", "restore.complete" or "restore.cancelled". */
    void onStatus(String status);

    void onCategoryChanged();

    void onProgress(String category);

    void onRestoreStarted();
}
