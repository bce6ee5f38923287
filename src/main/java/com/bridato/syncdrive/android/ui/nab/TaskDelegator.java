package com.bridato.syncdrive.android.ui.nab;

import android.app.Activity;
import android.os.AsyncTask;

import com.minonia.util.Log;

/**
 * Runs executeInBackground off the UI thread, then hands its result to executeOnUiThread unless
 * the activity has finished meanwhile.
 */
public abstract class TaskDelegator<Params, Progress, Result> {

    private static final String TAG = "TaskDelegator";

    protected final Activity activity;
    protected final Log mLog;

    public TaskDelegator(Activity activity, Log log) {
        this.activity = activity;
        this.mLog = log;
    }

    protected abstract Result executeInBackground();

    protected abstract void executeOnUiThread(Result result);

    public void execute() {
        new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                return executeInBackground();
            }

            @Override
            protected void onPostExecute(Result result) {
                if (activity.isFinishing()) {
                    mLog.d(TAG, "activity finished, result dropped");
                    return;
                }
                executeOnUiThread(result);
            }
        }.execute();
    }
}
