/*
 * Positive-button handler for the dedupe confirmation dialog: it shows the non-cancelable progress
 * dialog and asks the sync service for a forced full synchronize.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

import com.bridato.syncdrive.android.model.nab.Util.NabActions;

import java.util.HashMap;

class ContactsActivity$1 implements DialogInterface.OnClickListener {
    final ContactsActivity activity;

    ContactsActivity$1(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.transparentProgressDialog.setCancelable(false);
        activity.transparentProgressDialog.show();
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("FORCEFULL_SYNC", Boolean.valueOf(true));
        activity.syncServiceHandler.makeServiceCall(NabActions.SYNCHRONIZE, data);
        // onNabCallSuccess reads this flag. pendingAction is already dedupe, so this sync's
        // success issues DEDUPE and clears the flag.
        activity.dedupePending = true;
        dialog.dismiss();
    }
}
