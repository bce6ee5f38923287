/*
 * Posted to the UI thread after a first login. It calls stopAuthThread, which also dismisses the
 * progress dialog, then shows the data class settings dialog with only an OK button. Dismissing
 * that dialog finishes the activity.
 */
package com.bridato.syncdrive.android.ui.atp;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.fragments.SettingsDataclassesDialog;

class SettingsDialogRunnable implements Runnable
{
    final AtpAuthActivity activity;

    SettingsDialogRunnable(AtpAuthActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.stopAuthThread();
        SettingsDataclassesDialog dialog = new SettingsDataclassesDialog(activity.getString(R.string.settings_dialog_title));
        dialog.getArguments().putBoolean("ok_button_only", true);
        dialog.getArguments().putBoolean("display_title_exactly", true);
        dialog.show(activity);
    }
}
