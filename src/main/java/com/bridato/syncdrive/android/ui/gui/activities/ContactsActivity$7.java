/*
 * Positive-button handler of the SIM contacts import dialog: it resets the before-import count,
 * arms the contact-count step, shows a progress dialog and requests IMPORT_SIM_CONTACTS with empty
 * data.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.ui.R;

import java.util.HashMap;

class ContactsActivity$7 implements DialogInterface.OnClickListener {
    final ContactsActivity activity;

    ContactsActivity$7(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.contactCountBeforeImport = -1;
        // A later DEDUPE success without dedupeResponse then requests GET_CONTACT_COUNT. This is
        // set after onOptionsItemSelected has cleared it.
        this.activity.awaitingContactCount = true;
        dialog.dismiss();
        this.activity.showNabProgressDialog(this.activity.getString(R.string.ju), false);
        HashMap<String, Object> data = new HashMap<String, Object>();
        this.activity.syncServiceHandler.makeServiceCall(NabActions.IMPORT_SIM_CONTACTS, data);
    }
}
