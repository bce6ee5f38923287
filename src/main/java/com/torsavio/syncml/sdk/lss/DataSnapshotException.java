package com.torsavio.syncml.sdk.lss;

import com.torsavio.syncml.sdk.F1Exception;

/**
 * The snapshot of a database's items could not be read or written.
 */
public class DataSnapshotException extends F1Exception {
    public DataSnapshotException(String message, Throwable cause) {
        super(message, cause);
    }
}
