package com.bridato.syncdrive.android.model.nab.Util;

import android.os.AsyncTask;

import javax.inject.Inject;

/**
 * Starts the screens' AsyncTasks on the thread pool, so that one long task does not hold the others.
 */
public class AsyncTaskHandler {

    @Inject
    public AsyncTaskHandler() {
    }

    @SafeVarargs
    public final <P, Pr, R> AsyncTask<P, Pr, R> executeAsyncTask(AsyncTask<P, Pr, R> task, P... params) {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
