/*
 * Runs each submitted Runnable on one dedicated Looper thread and blocks the submitting thread
 * until that Runnable has finished. The executor's one-permit semaphore is taken before posting
 * and released by the posted wrapper after the task runs. The caller then waits to reacquire it.
 * TaskThread uses the same hand-off with its own semaphore, so its constructor returns only once
 * the looper is running and handler is set.
 */
package com.galsavik.mhood.services.api.util;

import android.os.Handler;
import android.os.Looper;

import com.galsavik.logging.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;

public class TaskExecutor implements Executor {
    /**
     * Fair, so threads blocked in execute get the permit in arrival order; holding it also
     * serialises concurrent execute calls.
     */
    final Semaphore semaphore = new Semaphore(1, true);
    private TaskThread thread;

    static class TaskThread extends Thread {
        final TaskExecutor executor;
        private Handler handler;
        final Semaphore ready = new Semaphore(1, true);

        static class QuitLooper implements Runnable {
            QuitLooper() {
            }

            public void run() {
                Looper.myLooper().quit();
            }
        }

        public TaskThread(TaskExecutor executor) throws InterruptedException {
            this.executor = executor;
            // Taking the only permit before start makes the second acquire below wait for the
            // looper thread's release.
            this.ready.acquire();
            start();
            try {
                this.ready.acquire();
                this.ready.release();
            } catch (InterruptedException e) {
                Log.error(getClass(), "Waiting for task failed");
            }
        }

        public void run() {
            Looper.prepare();
            this.handler = new Handler(Looper.myLooper());
            // Posted rather than released directly, so the release happens only once Looper.loop
            // is dispatching messages and handler is usable.
            this.handler.post(new Runnable() {
                public void run() {
                    TaskThread.this.ready.release();
                }
            });
            Looper.loop();
        }

        public final synchronized void post(Runnable runnable) {
            this.handler.post(runnable);
        }
    }

    public TaskExecutor() {
        try {
            this.thread = new TaskThread(this);
        } catch (InterruptedException e) {
            Log.error(getClass(), "Failed to start");
        }
    }

    public void execute(final Runnable runnable) {
        try {
            // Held until the posted wrapper releases it, which blocks other execute calls in the
            // meantime.
            this.semaphore.acquire();
            this.thread.post(new Runnable() {
                public void run() {
                    runnable.run();
                    TaskExecutor.this.semaphore.release();
                }
            });
            try {
                // Blocks until the wrapper has run the task and released; the permit is then
                // handed straight back.
                this.semaphore.acquire();
                this.semaphore.release();
            } catch (InterruptedException e) {
                Log.error(getClass(), "Waiting for task failed");
            }
        } catch (InterruptedException e2) {
            Log.debug(getClass(), "Task failed");
        }
    }
}
