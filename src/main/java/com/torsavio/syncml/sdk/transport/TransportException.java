package com.torsavio.syncml.sdk.transport;

import com.torsavio.syncml.sdk.F1Exception;

import java.io.IOException;

/**
 * An exchange with a server failed: the connection, the transfer, or the server's answer.
 */
public class TransportException extends F1Exception {
    public TransportException(String message) {
        super(message);
    }

    public TransportException(String message, Throwable cause) {
        super(message, cause);
    }

    public TransportException(String message, IOException cause, int exceptionDetail) {
        super(message, cause, exceptionDetail);
    }
}
