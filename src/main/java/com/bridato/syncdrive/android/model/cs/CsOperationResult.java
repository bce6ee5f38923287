package com.bridato.syncdrive.android.model.cs;

import com.bridato.lcc.LCCOperationListener;
import com.bridato.lcc.LCCResponse;

/**
 * Keeps the outcome of one share-service operation: success with its response, or the error.
 * Each run of the operation overwrites the previous outcome.
 */
public class CsOperationResult implements LCCOperationListener {

    private boolean success;
    private LCCResponse response;
    private Throwable error;

    @Override
    public void onSuccess(LCCResponse response) {
        this.success = true;
        this.response = response;
        this.error = null;
    }

    @Override
    public void onError(Throwable error) {
        this.success = false;
        this.response = null;
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }

    public LCCResponse getResponse() {
        return response;
    }

    public Throwable getError() {
        return error;
    }
}
