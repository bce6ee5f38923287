package com.minonia.p2p.common;

/**
 * A failed exchange with the peer device: a transport error, an unexpected reply or a reply that
 * cannot be read. The cause, when there is one, is the underlying exception.
 */
public class P2PException extends Exception {
    private static final long serialVersionUID = 1L;

    public P2PException() {
    }

    public P2PException(String message) {
        super(message);
    }

    public P2PException(Throwable cause) {
        super(cause);
    }

    public P2PException(String message, Throwable cause) {
        super(message, cause);
    }
}
