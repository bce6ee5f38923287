package com.minonia.p2p.common;

/**
 * The peer refused the request: the PIN was wrong or the session has not been authorised.
 */
public class P2PAuthException extends P2PException {
    private static final long serialVersionUID = 1L;

    public P2PAuthException() {
        super("unauthorized");
    }
}
