package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

/** The negative button of the SIM import question: closes it without importing. */
class ContactsActivity$8 implements DialogInterface.OnClickListener {
    final ContactsActivity activity;

    ContactsActivity$8(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
