/*
 * Background thread that asks the data storage to clean the old contacts cache directory, catching
 * any exception and logging it at debug level instead.
 */
package com.bridato.syncdrive.android.ui.application;

class OldCacheDeleter extends Thread {

    final SyncDrive drive;

    OldCacheDeleter(SyncDrive application) {
        super();
        drive = application;
    }

    @Override
    public void run() {
        try {
            drive.mDataStorage.cleanDirectory2(SyncDrive.contactsDirectory, true);
        } catch (Exception e) {
            drive.mLog.debug("application.SyncDrive", "Exception while deleting the old cache directory", e);
        }
    }

}
