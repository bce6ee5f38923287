package com.bridato.lcc;

/**
 * The service refused the caller: the status code (401, 403, ...) tells why.
 */
public class LCCException extends Exception {

    private static final long serialVersionUID = 1L;
    private final int statusCode;

    public LCCException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
