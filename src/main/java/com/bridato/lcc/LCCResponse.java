package com.bridato.lcc;

/**
 * A successful answer of the service: the status code and the object read from the body (null
 * when the body is empty).
 */
public class LCCResponse {

    private final int statusCode;
    private final LCCObject content;

    public LCCResponse(int statusCode, LCCObject content) {
        this.statusCode = statusCode;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public LCCObject getContent() {
        return content;
    }
}
