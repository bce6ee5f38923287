package com.minonia.mct.sdk.interfaces;

/**
 * Told about the progress of a transfer.
 */
public interface TransferProgress {
    void onComplete();

    void onError();

    void onProgress();
}
