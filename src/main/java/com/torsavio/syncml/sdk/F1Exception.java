package com.torsavio.syncml.sdk;

/**
 * Base of the SDK's checked exceptions. The detail is a number that tells the failure apart, such
 * as the HTTP status of a refused request; 0 when there is none.
 */
public class F1Exception extends Exception {
    private final int exceptionDetail;

    public F1Exception() {
        this(null, null, 0);
    }

    public F1Exception(String message) {
        this(message, null, 0);
    }

    public F1Exception(String message, Throwable cause) {
        this(message, cause, 0);
    }

    public F1Exception(String message, Throwable cause, int exceptionDetail) {
        super(message, cause);
        this.exceptionDetail = exceptionDetail;
    }

    public int getExceptionDetail() {
        return exceptionDetail;
    }
}
