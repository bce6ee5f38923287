/*
 * Resets the ProfileSettings switch to the stored buddy sync status; onNabCallFail posts it to
 * undo a failed toggle.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

class UpdateSyncSwitchRunnable implements Runnable {
    
    final ProfileSettings profileSettings;
    UpdateSyncSwitchRunnable(ProfileSettings _profileSettings){
        profileSettings = _profileSettings;
    }
    @Override
    public void run() {
        profileSettings.buddySyncSwitch.setChecked(profileSettings.mNabUtil.isBuddySyncStatusOn());
    }
    
}
