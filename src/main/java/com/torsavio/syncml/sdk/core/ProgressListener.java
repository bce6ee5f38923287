package com.torsavio.syncml.sdk.core;

/**
 * Told about the progress of an exchange with a server; notifyRetry when a failed attempt is
 * repeated, notifyProgress as a sync goes on (percent done, the dataclass, what it does, and
 * whether the percent is unknown).
 */
public interface ProgressListener {
    void notifyRetry(int attempt);

    default void notifyProgress(int percent, String dataclass, String message, boolean indeterminate) {
    }
}
