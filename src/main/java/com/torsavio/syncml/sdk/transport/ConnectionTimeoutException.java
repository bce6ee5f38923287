package com.torsavio.syncml.sdk.transport;

/**
 * The server did not answer within the connection's time limit, on any attempt.
 */
public class ConnectionTimeoutException extends TransportException {
    public ConnectionTimeoutException() {
        super("connection timed out");
    }
}
