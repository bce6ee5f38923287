package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

/** The negative button of the info dialogs: closes the dialog. */
class ContactsActivity$6 implements DialogInterface.OnClickListener {
    final ContactsActivity activity;

    ContactsActivity$6(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
