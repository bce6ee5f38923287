package com.torsavio.dsp.service.executor;

/**
 * Runs work on named queues: the tasks of one queue run one at a time in the order given, tasks
 * of different queues run side by side.
 */
public interface ExecutorService {

    String SERVICE_PID = "com.torsavio.dsp.service.executor";

    void execute(Runnable task, ExecutorListener listener, String queueName);
}
