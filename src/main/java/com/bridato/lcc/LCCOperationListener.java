package com.bridato.lcc;

/**
 * Receives the outcome of an {@link LCCOperation}: the response, or the error that ended it.
 */
public interface LCCOperationListener {

    void onSuccess(LCCResponse response);

    void onError(Throwable error);
}
