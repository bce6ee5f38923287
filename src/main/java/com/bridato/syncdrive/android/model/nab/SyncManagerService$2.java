/*
 * Runs a sync request described by a Bundle. It checks for a pending upgrade, builds an optional
 * parameter map from the bundle's OP_TRIGGER Intent, and calls initiateSyncNow on the owning
 * service. Progress and failure are reported through the service's mSynclistener.
 */
package com.bridato.syncdrive.android.model.nab;

import android.content.Intent;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;

import java.util.HashMap;
import java.util.Map;

class SyncManagerService$2 implements Runnable {
    final Bundle bundle;
    final SyncManagerService service;

    SyncManagerService$2(SyncManagerService syncManagerService, Bundle bundle) {
        this.service = syncManagerService;
        this.bundle = bundle;
    }

    public void run() {
        try {
            if (this.service.isSasNotificationEnabled()) {
                this.service.mSynclistener.notifySyncPreparing();
            }
            // A true result from checkForUpgrade(true) ends the run before any sync starts and
            // reports failure code 14, whether or not SAS notifications are enabled.
            if (this.service.checkForUpgrade(true)) {
                this.service.mSynclistener.notifySyncFailed(14);
                return;
            }
            Map map;
            Intent intent = (Intent) this.bundle.getParcelable("OP_TRIGGER");
            if (intent != null) {
                map = new HashMap();
                map.put("OP_TRIGGER", intent);
            } else {
                map = null;
            }
            if (this.service.isSasNotificationEnabled()) {
                this.service.mSynclistener.notifySyncStarting();
            }
            // Only a triggered request carries skipUpdateCheck=true; with no OP_TRIGGER the map
            // stays null and initiateSyncNow receives null.
            if (map != null) {
                map.put("skipUpdateCheck", Boolean.valueOf(true));
            }
            this.service.initiateSyncNow(map, null, null);
            if (this.service.isSasNotificationEnabled()) {
                this.service.mSynclistener.notifySyncStarted();
            }
        } catch (NabException e) {
            // Only NabException is caught, and its own error code goes to notifySyncFailed, so a
            // failure thrown by initiateSyncNow after notifySyncStarting still reaches the
            // listener.
            this.service.mSynclistener.notifySyncFailed(e.getErrorCode());
            this.service.mLog.debug(SyncManagerService.TAG, SyncManagerService.TAG, new Object[]{e});
        }
    }
}
