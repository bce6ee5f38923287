package com.torsavio.syncml.sdk.core;

/**
 * The error report of the previous sync that the client hands to the server: a report code and
 * the previous result code.
 */
public class SyncSettings$InfoERP {
    private final int code;
    private final int detail;

    public SyncSettings$InfoERP(int code, int detail) {
        this.code = code;
        this.detail = detail;
    }

    public int getCode() {
        return code;
    }

    public int getDetail() {
        return detail;
    }
}
