package com.torsavio.dsp.framework.impl;

import com.torsavio.dsp.framework.BundleActivator;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.executor.ExecutorListener;
import com.torsavio.dsp.service.executor.ExecutorService;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.Executors;

/**
 * Runs tasks on "numthreads" threads (a property of its registration). A queue holds the tasks
 * given under one name and runs them one after the other on one thread at a time.
 */
public class ThreadPoolExecutor implements ExecutorService, BundleActivator {

    private final HashMap<String, LinkedList<Runnable>> waiting = new HashMap<String, LinkedList<Runnable>>();
    private java.util.concurrent.ExecutorService threads;

    @Override
    public void start(BundleContext context) {
        ServiceReference reference = context.getServiceReference(ExecutorService.class.getName());
        Object numThreads = reference == null ? null : reference.getProperty("numthreads");
        threads = Executors.newFixedThreadPool(numThreads instanceof Integer ? (Integer) numThreads : 1);
    }

    @Override
    public void stop(BundleContext context) {
        threads.shutdown();
    }

    @Override
    public void execute(Runnable task, ExecutorListener listener, String queueName) {
        Runnable job = () -> run(task, listener);
        synchronized (waiting) {
            LinkedList<Runnable> queue = waiting.get(queueName);
            if (queue != null) {
                // the queue is running: the task waits its turn
                queue.add(job);
                return;
            }
            waiting.put(queueName, new LinkedList<Runnable>());
        }
        threads.execute(() -> drain(queueName, job));
    }

    private void drain(String queueName, Runnable job) {
        while (job != null) {
            job.run();
            synchronized (waiting) {
                job = waiting.get(queueName).poll();
                if (job == null) {
                    waiting.remove(queueName);
                }
            }
        }
    }

    private static void run(Runnable task, ExecutorListener listener) {
        listener.taskStarted();
        try {
            task.run();
        } catch (Exception e) {
            listener.taskFailed(e);
            return;
        }
        listener.taskExecuted();
    }
}
