/*
 * Runnable that onNabCallFail posts to the UI thread; it shows the failure through the activity's
 * errorDisplayer, which that method assigns just before posting.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;

class ContactsActivity$5 implements Runnable {
    final ContactsActivity activity;
    final NabException exception;

    ContactsActivity$5(ContactsActivity activity, NabException nabException) {
        this.activity = activity;
        this.exception = nabException;
    }

    @Override
    public void run() {
        this.activity.errorDisplayer.showErrorDialog(this.exception);
    }
}
