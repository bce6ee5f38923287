/*
 * Runs on the UI thread to show a failed NAB call's exception through the snapshot screen's error
 * displayer. That field must already be set when run executes; onNabCallFail sets it before
 * queueing this runnable.
 */
package com.bridato.syncdrive.android.ui.nab;

import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;

class ErrorDialogRunnable implements Runnable {

    private final SnapshotDetails activity;

    private final NabException exception;

    ErrorDialogRunnable(SnapshotDetails snapshotDetails, NabException exception) {
        this.activity = snapshotDetails;
        this.exception = exception;
    }

    @Override
    public void run() {
        activity.errorDisplayer.showErrorDialog(exception);
    }
}
