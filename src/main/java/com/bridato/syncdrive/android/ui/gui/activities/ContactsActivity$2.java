package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

/** Closes the dialog that says there is nothing to clean up. */
class ContactsActivity$2 implements DialogInterface.OnClickListener {
    final ContactsActivity activity;

    ContactsActivity$2(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
