package com.bridato.syncdrive.android.ui.nab.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.EditText;

import com.torsavio.android.sync.provider.ContactsCloud;
import com.bridato.syncdrive.android.ui.R;

/**
 * Asks for the name of a new group and adds it to the cloud contacts of this device's account
 * ("default"); the groups list shows it on its next load and the sync sends it.
 */
public class CreateGroupDialog {

    private final Activity activity;
    private final String title;

    public CreateGroupDialog(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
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
                            createGroup(groupName);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    void createGroup(String groupName) {
        ContentValues values = new ContentValues();
        values.put("title", groupName);
        values.put("account_name", "default");
        activity.getContentResolver().insert(ContactsCloud.Groups.CONTENT_URI, values);
    }
}
