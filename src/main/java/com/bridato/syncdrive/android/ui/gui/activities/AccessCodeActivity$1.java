/*
 * Runnable posted by onNabCallFail that, on the UI thread, closes the progress dialog and then
 * shows the NAB exception through the activity's errorDisplayer.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;

class AccessCodeActivity$1 implements Runnable {
    final AccessCodeActivity activity;
    final NabException exception;

    AccessCodeActivity$1(AccessCodeActivity activity, NabException nabException) {
        this.activity = activity;
        this.exception = nabException;
    }

    @Override
    public void run() {
        this.activity.dismissProgressDialog();
        this.activity.errorDisplayer.showErrorDialog(this.exception);
    }
}
