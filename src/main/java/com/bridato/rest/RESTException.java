package com.bridato.rest;

import com.bridato.lcc.LCCObject;

/**
 * The service answered with an error status; getObject() holds the error body it sent, if any.
 */
public class RESTException extends Exception {

    private static final long serialVersionUID = 1L;
    private final int statusCode;
    private final LCCObject object;

    public RESTException(int statusCode, String message, LCCObject object) {
        super(message);
        this.statusCode = statusCode;
        this.object = object;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public LCCObject getObject() {
        return object;
    }
}
