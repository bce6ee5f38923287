package com.bridato.syncdrive.android.ui.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.ResultReceiver;

import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.minonia.util.Log;

/**
 * Logs the user out: wipes the app's data (SyncDrive.resetAppData), drops the tokens and the
 * provisioned state, then reports to the receiver. Without a receiver (a screen's logout, a SIM
 * change), the open screens are told to close and the app starts again from its launcher once the
 * NAB reset has ended.
 */
public class LogOutTask extends AsyncTask<Void, Void, Void> {

    private static final String LOG_TAG = "LogOutTask";
    private final Log log;
    private final AuthenticationStorage authenticationStorage;
    private final Context context;
    private final boolean clearSessionHashtable;
    private final ResultReceiver receiver;
    private final boolean clearNab;

    LogOutTask(Log log, AuthenticationStorage authenticationStorage, Context context, boolean clearSessionHashtable,
            ResultReceiver receiver, boolean clearNab) {
        this.log = log;
        this.authenticationStorage = authenticationStorage;
        this.context = context;
        this.clearSessionHashtable = clearSessionHashtable;
        this.receiver = receiver;
        this.clearNab = clearNab;
    }

    @Override
    protected Void doInBackground(Void... params) {
        log.d(LOG_TAG, "logging out");
        ((SyncDrive) context.getApplicationContext()).resetAppData(clearSessionHashtable, clearNab);
        authenticationStorage.clearTokens();
        authenticationStorage.setProvisioned(false);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (receiver != null) {
            receiver.send(0, null);
        } else {
            SyncDrive.sendExitBroadcast(context);
            // The NAB reset that resetAppData queued runs first on the same serial executor, so the
            // launcher reads the sync service's cleared state.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    if (launch != null) {
                        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(launch);
                    }
                }
            }.execute();
        }
    }
}
