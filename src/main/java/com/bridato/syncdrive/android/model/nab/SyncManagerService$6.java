/*
 * Handles the outcome of a server call. On success it either runs a restore-notification task or
 * starts the initial backup with the Context given at construction; on error it only logs.
 */
package com.bridato.syncdrive.android.model.nab;

import android.content.Context;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;

class SyncManagerService$6 extends AbstractGuiCallback {
    final Context context;
    final SyncManagerService service;

    SyncManagerService$6(SyncManagerService syncManagerService, Context context) {
        this.service = syncManagerService;
        this.context = context;
    }

    @Override
    public final void onSuccess(Object obj) {
        this.service.mLog.debug(SyncManagerService.TAG, "UserEndPointImpl.authUserToLifeServer:onSuccess, attempting content check");
        // With content check enabled, the initial backup is not started here; instead the task
        // receives a SyncManagerService$6$1 that wraps this callback.
        if (this.service.mApiConfigManager.isContentCheckEnabled()) {
            this.service.mRestoreNotificationTaskFactory.create(new SyncManagerService$6$1(this)).execute(new Void[0]);
        } else {
            this.service.startInitialBackupIfNecessary(this.context);
        }
    }

    @Override
    public final boolean onError(Exception exception) {
        this.service.mLog.debug(SyncManagerService.TAG, "UserEndPointImpl.authUserToLifeServer:onError, can not attempt content check and initial backup");
        return true;
    }
}
