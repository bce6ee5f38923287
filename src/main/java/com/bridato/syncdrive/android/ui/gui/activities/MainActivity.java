package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.ui.application.SyncDrive;

/**
 * The base of the screens that take part in the sign-in (welcome, carrier login and registration,
 * tariffs, roaming) and of the home screen: an AbstractLauncherActivity that loads its views once
 * the authentication answers.
 */
public abstract class MainActivity extends AbstractLauncherActivity {

    /** Leaves the screen; when nothing of the app is behind it, the app's other parts close too. */
    public void exitActivity() {
        if (isTaskRoot()) {
            SyncDrive.sendExitBroadcast(this);
        }
        finish();
    }

    /** A cancelled wait dialog closes the screen, as the launcher screens' wait dialog does. */
    protected void onDialogCancelled() {
        finish();
    }
}
