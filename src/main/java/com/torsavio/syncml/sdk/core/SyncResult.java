package com.torsavio.syncml.sdk.core;

import com.torsavio.syncml.sdk.F1Exception;

/**
 * How a sync ended: a code, the failure behind it (an HttpException for a refused or moved
 * request, whose headers tell Retry-After and Location) and the URL of the server's sync box
 * (the response URI it gave for the session), when there was one.
 */
public class SyncResult {
    public static final int OK = 0;
    public static final int CANCELLED = 1;
    /** Credentials refused (401). */
    public static final int UNAUTHORIZED = 2;
    /** The exchange failed; the exception's detail tells the status when there was one. */
    public static final int COMMUNICATION_ERROR = 3;
    /** Settings or databases missing. */
    public static final int CONFIGURATION_ERROR = 5;
    public static final int DATABASE_ERROR = 7;
    /** Busy (SyncML 101, or 503 without a time to come back). */
    public static final int SERVER_BUSY = 8;
    /** The server does not know the address or the device's endpoint (404). */
    public static final int NOT_FOUND = 11;
    /** The server no longer speaks this protocol version (505, 513). */
    public static final int UPDATE_REQUIRED = 12;
    public static final int SERVER_ERROR = 16;
    /** Credentials missing (407). */
    public static final int CREDENTIALS_MISSING = 17;
    public static final int FORBIDDEN = 18;
    /** 503 with Retry-After. */
    public static final int SERVICE_UNAVAILABLE = 19;
    /** Moved (301, 302, 307): Location tells where. */
    public static final int MOVED = 20;
    public static final int CONNECTION_FAILED = 21;
    public static final int USER_INVALID = 22;
    public static final int TOKEN_EXPIRED = 433;
    public static final int TOKEN_INVALID = 434;

    private final int code;
    private final F1Exception exception;
    private final String syncBoxUrl;

    public SyncResult(int code, F1Exception exception, String syncBoxUrl) {
        this.code = code;
        this.exception = exception;
        this.syncBoxUrl = syncBoxUrl;
    }

    public int getCode() {
        return code;
    }

    public F1Exception getException() {
        return exception;
    }

    public String getSyncBoxUrl() {
        return syncBoxUrl;
    }
}
