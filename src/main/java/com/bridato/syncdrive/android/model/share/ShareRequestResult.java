package com.bridato.syncdrive.android.model.share;

/**
 * How a share request ended: its parameters, success, and the error when it failed.
 */
public class ShareRequestResult {

    private final ShareRequestParams params;
    private final boolean success;
    private final Exception error;

    public ShareRequestResult(ShareRequestParams params, boolean success, Exception error) {
        this.params = params;
        this.success = success;
        this.error = error;
    }

    public ShareRequestParams getParams() {
        return params;
    }

    public boolean isSuccess() {
        return success;
    }

    public Exception getError() {
        return error;
    }
}
