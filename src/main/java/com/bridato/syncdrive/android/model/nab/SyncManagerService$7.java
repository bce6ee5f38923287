/*
 * Checks the last sync status in the background and, back on the UI thread, posts notification
 * 17900 when that status reports any contacts.
 */
package com.bridato.syncdrive.android.model.nab;

import android.app.NotificationManager;
import android.os.AsyncTask;

import com.torsavio.android.sync.rpc.OperationResult;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;

import java.util.HashMap;

class SyncManagerService$7 extends AsyncTask {
    final SyncManagerService service;

    SyncManagerService$7(SyncManagerService syncManagerService) {
        this.service = syncManagerService;
    }

    // True when the last sync status reports at least one contact.
    private Boolean hasSyncedContacts() {
        try {
            // A non-zero code, a missing or zero contacts entry, or a NabException all yield
            // FALSE; exceptions other than NabException are not caught.
            OperationResult operationResult = this.service.doGetLastSyncStatus(new HashMap(), null);
            if (operationResult.getCode() == 0) {
                Integer contacts = (Integer) ((HashMap) operationResult.getExtras()).get("contacts");
                if (contacts != null && contacts.intValue() > 0) {
                    return Boolean.TRUE;
                }
            }
        } catch (NabException e) {
            e.printStackTrace();
        }
        return Boolean.FALSE;
    }

    protected Object doInBackground(Object[] params) {
        return hasSyncedContacts();
    }

    protected void onPostExecute(Object result) {
        // The same id, 17900, is used to build the notification and to post it, so posting it
        // again replaces the earlier one.
        if (((Boolean) result) != null && ((Boolean) result).booleanValue()) {
            ((NotificationManager) this.service.getSystemService("notification")).notify(17900, this.service.mNotificationCreator.buildNotificationForId(17900));
        }
    }
}
