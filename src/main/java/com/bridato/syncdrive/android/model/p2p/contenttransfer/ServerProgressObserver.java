package com.bridato.syncdrive.android.model.p2p.contenttransfer;

import com.minonia.p2p.containers.Status;

/**
 * Told by MobileContentTransferServiceWrapper what the target reports to the serving source.
 */
public interface ServerProgressObserver {
    void onStatusUpdate(Status status);

    void onTransferStarted();

    void onTransferDone();

    void onTransferFinished();

    void onTransferCancelled();

    void onConnectionLost();
}
