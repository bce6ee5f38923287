/*
 * Handles a press on the services error dialog. When install is set, it first starts fetching and
 * opening the install location. It then unregisters the package-removed receiver and finishes the
 * activity.
 */
package com.galsavik.mhood.services;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

final class ErrorDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * When true, a click also launches InstallTask with code and requestCode.
     */
    boolean install;
    Activity activity;
    int code;
    int requestCode;

    public final void onClick(DialogInterface dialog, int which) {
        if(this.install) {
            (new InstallTask(this.activity, this.code, this.requestCode)).execute(new Void[0]);
        }

        try {
            // The exception is swallowed because unregisterReceiver throws if the receiver is
            // already unregistered.
            this.activity.getApplicationContext().unregisterReceiver(JioServiceManager.getPackageReceiver());
        } catch (Exception e) {
        }

        try {
            this.activity.finish();
        } catch (Exception e) {
            Log.e(JioServiceManager.TAG, "getServicesErrorDialog", e);
        }

    }
}
