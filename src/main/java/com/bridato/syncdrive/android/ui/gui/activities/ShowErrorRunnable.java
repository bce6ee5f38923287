/*
 * Shows one failure through the errorDisplayer of ProfileSettings, which must be assigned before
 * run; onNabCallFail posts it to the UI thread.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;

class ShowErrorRunnable implements Runnable {
    
    final NabException exception;
    final ProfileSettings profileSettings;
    ShowErrorRunnable(ProfileSettings _profileSettings, NabException _exception){
        profileSettings = _profileSettings;
        exception = _exception;
    }
    @Override
    public void run() {
        profileSettings.errorDisplayer.showErrorDialog(exception);
    }
}
