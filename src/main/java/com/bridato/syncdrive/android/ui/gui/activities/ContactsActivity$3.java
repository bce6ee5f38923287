package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

/** Closes the dialog that says the SIM card holds no contacts. */
class ContactsActivity$3 implements DialogInterface.OnClickListener {
    final ContactsActivity activity;

    ContactsActivity$3(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
