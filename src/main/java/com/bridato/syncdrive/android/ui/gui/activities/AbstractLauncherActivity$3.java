/*
 * Runnable that onAuthFailed posts to the UI thread: it closes the launcher's progress dialog and
 * shows a long toast with the R.string.nh message, but only when the auth stage is ALL_BLOCKED.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.widget.Toast;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.ui.R;

class AbstractLauncherActivity$3 implements Runnable {
    final AbstractLauncherActivity activity;
    final Constants.AuthResponseStage authResponseStage;

    AbstractLauncherActivity$3(AbstractLauncherActivity activity, Constants.AuthResponseStage authResponseStage) {
        this.activity = activity;
        this.authResponseStage = authResponseStage;
    }

    @Override
    public void run() {
        // Runs for every failed stage, so the dialog closes even when no toast follows.
        activity.dismissProgressDialog();
        if (this.authResponseStage == Constants.AuthResponseStage.ALL_BLOCKED) {
            this.activity.mToastFactory.makeText(this.activity.getString(R.string.nh), Toast.LENGTH_LONG).show();
        }
    }
}
