/*
 * Watches content only once: the first change marks contacts_backup_status with value 2 on the
 * service, then the observer unregisters itself.
 */
package com.bridato.syncdrive.android.model.nab;

import android.database.ContentObserver;
import android.os.Handler;

class SyncManagerService$8 extends ContentObserver {
    final SyncManagerService service;

    SyncManagerService$8(SyncManagerService syncManagerService, Handler handler) {
        super(handler);
        this.service = syncManagerService;
    }

    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        this.service.markContactBackupFinished("contacts_backup_status", 2);
        // Unregistering after the first call stops later changes from marking the status again.
        this.service.getContentResolver().unregisterContentObserver(this);
    }
}
