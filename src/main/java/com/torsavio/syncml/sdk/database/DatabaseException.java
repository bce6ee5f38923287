package com.torsavio.syncml.sdk.database;

import com.torsavio.syncml.sdk.F1Exception;

/**
 * A failure of a database or of one of its items.
 */
public class DatabaseException extends F1Exception {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
