/*
 * Runs a preRunnable and a postRunnable through the hooks of the project's AsyncTask, whose
 * background step does nothing. The constructor posts a job to the given handler that creates the
 * worker and executes it. execute() posts a further job that executes that same worker again. With
 * a null handler neither job is posted, because the activity field is always null, so neither
 * runnable ever runs.
 */
package com.bridato.syncdrive.android.model.util;

import android.app.Activity;
import android.os.Handler;

import com.minonia.util.Log;

public class AsyncTaskWrapper {

    private final Activity activity;

    private final Handler handler;

    final Runnable preRunnable;

    final Runnable postRunnable;

    AsyncTaskWorker worker;

    final Log log;

    public AsyncTaskWrapper(Log log, Handler handler, Runnable preRunnable, Runnable postRunnable) {
        this(log, (Activity)null, handler, preRunnable, postRunnable);
    }

    private AsyncTaskWrapper(Log log, Activity activity, Handler handler, Runnable preRunnable, Runnable postRunnable) {
        this.log = log;
        this.activity = null;
        this.handler = handler;
        this.preRunnable = preRunnable;
        this.postRunnable = postRunnable;
        Runnable work = new Runnable() {
            public void run() {
                AsyncTaskWrapper.this.worker = new AsyncTaskWrapper.AsyncTaskWorker();
                AsyncTaskWrapper.this.worker.execute();
            }
        };
        if(this.activity != null) {
            this.activity.runOnUiThread(work);
        } else if(handler != null) {
            handler.post(work);
        }

    }

    public final void execute() {
        Runnable work = new Runnable() {
            public void run() {
                // Reuses the worker made by the constructor's posted job, which sits earlier in
                // the same handler's queue and so runs first.
                AsyncTaskWrapper.this.worker.execute();
            }
        };
        if(this.activity != null) {
            this.activity.runOnUiThread(work);
        } else if(this.handler != null) {
            this.handler.post(work);
        }

    }

    public class AsyncTaskWorker extends AsyncTask<Void, Integer, Void> {
        public AsyncTaskWorker() {
            super(AsyncTaskWrapper.this.log);
        }

        protected void onPreExecute() {
            if(AsyncTaskWrapper.this.preRunnable != null) {
                AsyncTaskWrapper.this.preRunnable.run();
            }

        }

        /**
         * Does no work and returns null, so the worker's only effects are the two runnables.
         */
        protected Void doInBackground(Void... params) {
            return null;
        }

        protected void onPostExecute(Void result) {
            if(AsyncTaskWrapper.this.postRunnable != null) {
                AsyncTaskWrapper.this.postRunnable.run();
            }

        }
    }
}
