package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

/** Closes the summary of the SIM contacts import. */
class ContactsActivity$4 implements DialogInterface.OnClickListener {
    final ContactsActivity activity;

    ContactsActivity$4(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
