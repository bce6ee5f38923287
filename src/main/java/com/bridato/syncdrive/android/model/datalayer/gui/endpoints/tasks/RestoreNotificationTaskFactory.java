package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.bridato.syncdrive.android.model.application.NotificationCreator;
import com.bridato.syncdrive.android.model.nab.SyncManagerClientHelper;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.minonia.util.Log;
import com.torsavio.android.sync.rpc.OperationResult;

import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;

/**
 * Looks whether the cloud holds contacts that a phone without contacts could restore, and then
 * shows the "restore found" notification (id 20750).
 */
public class RestoreNotificationTaskFactory {

    private static final String TAG = "RestoreNotificationTaskFactory";
    static final int RESTORE_NOTIFICATION_ID = 20750;

    private final Context context;
    private final Log log;
    private final NotificationCreator notificationCreator;
    private final SyncManagerClientHelper syncManagerClientHelper;

    @Inject
    public RestoreNotificationTaskFactory(Context context, Log log, NotificationCreator notificationCreator,
            SyncManagerClientHelper syncManagerClientHelper) {
        this.context = context;
        this.log = log;
        this.notificationCreator = notificationCreator;
        this.syncManagerClientHelper = syncManagerClientHelper;
    }

    /** Shows the restore notification when contacts can be restored. */
    public class RestoreContactsNotificationListener {

        public void onRestoreAvailable(int count) {
            log.debug(TAG, "%d contacts can be restored", count);
            Notification notification = notificationCreator.buildNotificationForId(RESTORE_NOTIFICATION_ID);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notification != null && manager != null) {
                manager.notify(RESTORE_NOTIFICATION_ID, notification);
            }
        }
    }

    /**
     * Asks the contacts service for the cloud contacts; a successful answer (code 0 or 2) with
     * contacts tells the listener. Failures are only logged.
     */
    public void restoreContactsNotifyWithException(Map<String, Object> configurationMap,
            RestoreContactsNotificationListener listener) {
        try {
            OperationResult result = syncManagerClientHelper.getSyncManager().getCloudContacts(configurationMap);
            if (result != null && (result.getCode() == 0 || result.getCode() == 2)) {
                Object data = result.getData();
                int count = data instanceof Number ? ((Number) data).intValue()
                        : data instanceof Collection ? ((Collection<?>) data).size() : 0;
                if (count > 0) {
                    listener.onRestoreAvailable(count);
                }
            }
        } catch (NabException e) {
            log.warn(TAG, "restore check failed: %s", e.getMessage());
        }
    }
}
