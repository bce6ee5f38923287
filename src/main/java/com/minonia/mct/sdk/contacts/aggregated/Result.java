package com.minonia.mct.sdk.contacts.aggregated;

/**
 * Code and error are fixed at construction. The one-argument constructor leaves error null.
 */
public abstract class Result {
    final int		resultCode;
    final Exception	error;

    protected Result(int i) {
        this(i, null);
    }

    protected Result(int i, Exception e) {
        this.resultCode = i;
        this.error = e;
    }
}
