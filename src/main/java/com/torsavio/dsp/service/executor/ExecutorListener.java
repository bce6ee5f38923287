package com.torsavio.dsp.service.executor;

/**
 * Told when its task starts, ends, or fails with an exception.
 */
public interface ExecutorListener {

    void taskStarted();

    void taskExecuted();

    void taskFailed(Exception exception);
}
