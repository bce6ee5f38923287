package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.model.Constants;

/**
 * Loads the screen of an AbstractLauncherActivity for the last auth stage: closes the wait dialog,
 * sets the views up the first time and refreshes them afterwards.
 */
class AbstractLauncherActivity$UILoadRunnable implements Runnable {

    private final AbstractLauncherActivity activity;
    Constants.AuthResponseStage authResponseStage;
    boolean configLoaded;
    private boolean viewsSetUp;

    AbstractLauncherActivity$UILoadRunnable(AbstractLauncherActivity activity, byte unused) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.dismissProgressDialog();
        if (activity.isFinishing()) {
            return;
        }
        if (!viewsSetUp) {
            viewsSetUp = true;
            activity.setUpViews(authResponseStage, configLoaded);
        } else {
            activity.refreshViews(configLoaded);
        }
    }
}
