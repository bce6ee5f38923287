package com.torsavio.android.exceptions;

import java.util.Hashtable;

/**
 * A failure of the sync platform with its error code (the "resultCode" that handlers report), a
 * detail code, and properties that go into the failure result.
 */
public class SyncplatformServiceException extends Exception {

    private final int errorCode;
    private final int exceptionDetail;
    private Hashtable<String, Object> exceptionProperties;

    public SyncplatformServiceException(int errorCode) {
        this(errorCode, null);
    }

    public SyncplatformServiceException(int errorCode, String message) {
        this(errorCode, message, 0);
    }

    public SyncplatformServiceException(int errorCode, String message, int exceptionDetail) {
        this(errorCode, message, exceptionDetail, null);
    }

    public SyncplatformServiceException(int errorCode, String message, int exceptionDetail, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.exceptionDetail = exceptionDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getExceptionDetail() {
        return exceptionDetail;
    }

    public Hashtable<String, Object> getExceptionProperties() {
        return exceptionProperties;
    }
}
