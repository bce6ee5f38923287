package com.bridato.syncdrive.android.ui.nab.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;

import javax.inject.Inject;

/**
 * Asks for the name of a new group, then opens the contact picker of the group screen
 * (ActivityLauncher.launchContactGroupActivity), whose "done" adds the group with the contacts
 * picked there.
 */
public class CreateGroupDialog {

    private final Activity activity;
    private final String title;

    @Inject
    ActivityLauncher mActivityLauncher;

    public CreateGroupDialog(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
        ((InjectedApplication) activity.getApplication()).inject(this);
    }

    public void show(Activity owner) {
        final EditText name = new EditText(owner);
        name.setSingleLine(true);
        new AlertDialog.Builder(owner).setTitle(title).setView(name)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String groupName = name.getText().toString().trim();
                        if (groupName.length() > 0) {
                            mActivityLauncher.launchContactGroupActivity(activity, groupName);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
