package com.torsavio.dsp.framework.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.framework.SystemBundle;
import com.torsavio.dsp.service.executor.ExecutorListener;
import com.torsavio.dsp.service.executor.ExecutorService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadPoolExecutorTest {

    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    private ExecutorListener listener(String name, CountDownLatch done) {
        return new ExecutorListener() {
            public void taskStarted() {
                log.add(name + " started");
            }

            public void taskExecuted() {
                log.add(name + " executed");
                done.countDown();
            }

            public void taskFailed(Exception exception) {
                log.add(name + " failed: " + exception.getMessage());
                done.countDown();
            }
        };
    }

    private Runnable task(String name, long sleepMillis) {
        return () -> {
            log.add(name + " runs");
            try {
                Thread.sleep(sleepMillis);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    private static ExecutorService executor() throws Exception {
        SystemBundle[] system = new SystemBundle[1];
        BundleContext ctx = FrameworkTest.boot(system);
        system[0].start();
        return (ExecutorService) ctx.getService(ExecutorService.class.getName());
    }

    @Test
    public void aQueueRunsItsTasksOneAtATimeAndTellsTheListener() throws Exception {
        ExecutorService executor = executor();
        CountDownLatch done = new CountDownLatch(3);
        executor.execute(task("a", 50), listener("a", done), "specificQueue_1");
        executor.execute(() -> {
            throw new IllegalArgumentException("bad");
        }, listener("b", done), "specificQueue_1");
        executor.execute(task("c", 0), listener("c", done), "specificQueue_1");
        assertTrue(done.await(5, TimeUnit.SECONDS));

        assertEquals(Arrays.asList("a started", "a runs", "a executed", "b started", "b failed: bad",
                "c started", "c runs", "c executed"), log);
    }

    @Test
    public void differentQueuesRunSideBySide() throws Exception {
        ExecutorService executor = executor();
        CountDownLatch second = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(2);
        // the first task can only end while the task of the other queue runs
        executor.execute(() -> {
            try {
                assertTrue(second.await(5, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }, listener("general", done), "GeneralQueue");
        executor.execute(second::countDown, listener("sync", done), "SyncSpecificQueue");
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(log.contains("general executed"));
    }
}
