package com.bridato.syncdrive.android.ui.application;

import android.os.AsyncTask;
import android.text.format.DateFormat;

import com.minonia.util.Log;

/**
 * Made on the main thread at start-up, so AsyncTask's static handler belongs to the main looper;
 * in the background it fills the date formats that the lists use, so that the first list shows
 * without that delay.
 */
class InitializeStaticFieldsTask extends AsyncTask<Void, Void, Void> {

    private final SyncDrive application;
    private final Log log;

    InitializeStaticFieldsTask(SyncDrive application, Log log) {
        this.application = application;
        this.log = log;
    }

    @Override
    protected Void doInBackground(Void... params) {
        DateFormat.getDateFormat(application);
        DateFormat.getTimeFormat(application);
        log.d("InitializeStaticFieldsTask", "static fields initialized");
        return null;
    }
}
