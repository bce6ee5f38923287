/*
 * Holds a reference to the service and implements sncConfigDownloadSuccess with no action, so the
 * exception passed in is ignored.
 */
package com.bridato.syncdrive.android.model.nab;

class SyncManagerService$9 implements SncConfigDownloadCallBack {
    final SyncManagerService service;

    SyncManagerService$9(SyncManagerService syncManagerService) {
        this.service = syncManagerService;
    }

    public void sncConfigDownloadSuccess(Exception e) {
    }
}
