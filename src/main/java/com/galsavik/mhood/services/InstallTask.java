/*
 * Builds the install location intent on a background thread, because building it goes through the
 * location URI fetcher. On the main thread it then starts that intent from the activity, asking
 * for a result under requestCode.
 */
package com.galsavik.mhood.services;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;

public class InstallTask extends AsyncTask {
    private static final String TAG = InstallTask.class.getSimpleName();
    private Activity activity;
    private int requestCode;
    private int code;

    @Override
    protected Object doInBackground(Object[] params) {
        Activity activity = this.activity;
        int code = this.code;
        return JioServiceManager.createLocationIntent(activity);
    }

    @Override
    protected void onPostExecute(Object result) {
        Intent intent = (Intent) result;
        try {
            // An ActivityNotFoundException means no app can handle the view intent; it is ignored,
            // so the click does nothing further.
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {}
    }

    public InstallTask(Activity activity, int code, int requestCode) {
        this.activity = activity;
        this.code = code;
        this.requestCode = requestCode;
    }
}
