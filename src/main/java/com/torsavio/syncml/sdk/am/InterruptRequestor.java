package com.torsavio.syncml.sdk.am;

/**
 * Asked by long-running network and database work whether its caller wants it to stop.
 */
public interface InterruptRequestor {
    boolean isCancelled();
}
