package com.bridato.syncdrive.android.model.nab.Exceptions;

import com.torsavio.android.exceptions.SyncplatformServiceException;

/**
 * Failure of a contacts-service call, with the service's error code (0 when there is none).
 */
public class NabException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public NabException(String message) {
        super(message);
        this.errorCode = 0;
    }

    public NabException(int errorCode) {
        super("NAB error " + errorCode);
        this.errorCode = errorCode;
    }

    public NabException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    /** Wraps a cause, keeping its error code when it carries one. */
    public NabException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        if (cause instanceof NabException) {
            this.errorCode = ((NabException) cause).getErrorCode();
        } else if (cause instanceof SyncplatformServiceException) {
            this.errorCode = ((SyncplatformServiceException) cause).getErrorCode();
        } else {
            this.errorCode = 0;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
