package com.torsavio.syncml.sdk.core;

/**
 * Told about the progress of an exchange with a server; notifyRetry when a failed attempt is
 * repeated.
 */
public interface ProgressListener {
    void notifyRetry(int attempt);
}
