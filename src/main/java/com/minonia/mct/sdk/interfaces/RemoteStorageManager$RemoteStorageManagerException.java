package com.minonia.mct.sdk.interfaces;

/**
 * A failure of a remote storage manager, wrapping its cause.
 */
public class RemoteStorageManager$RemoteStorageManagerException extends Exception {
    public RemoteStorageManager$RemoteStorageManagerException(Exception cause) {
        super(cause);
    }
}
