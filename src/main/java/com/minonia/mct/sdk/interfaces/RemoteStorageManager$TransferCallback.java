package com.minonia.mct.sdk.interfaces;

/**
 * Told about one transfer of a remote storage manager.
 */
public interface RemoteStorageManager$TransferCallback {
    void onStart();

    void onProgress();

    void onComplete();

    void onError();
}
