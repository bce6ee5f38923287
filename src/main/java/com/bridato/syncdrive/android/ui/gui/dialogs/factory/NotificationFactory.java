package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.Notification;
import android.content.Context;

import com.bridato.syncdrive.android.ui.R;

/**
 * Makes the app's status bar notifications; the caller fills in their texts and intents.
 */
public final class NotificationFactory {

    private static final NotificationFactory INSTANCE = new NotificationFactory();

    private NotificationFactory() {
    }

    public static NotificationFactory getInstance() {
        return INSTANCE;
    }

    public Notification createNotification(int icon, CharSequence tickerText, long when, int flags) {
        Notification notification = new Notification();
        notification.icon = icon;
        notification.tickerText = tickerText;
        notification.when = when;
        notification.flags |= flags;
        return notification;
    }

    /** A running backup: ongoing, it stays until the backup ends. */
    public Notification createBackupStartedNotification(Context context) {
        return createNotification(R.drawable.ic_backup_notification, context.getText(R.string.backup_started),
                System.currentTimeMillis(), Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR);
    }

    public Notification createBackupFinishedNotification(Context context) {
        return createNotification(R.drawable.ic_backup_notification, context.getText(R.string.backup_finished),
                System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL);
    }

    public Notification createBackupCancelledNotification(Context context) {
        return createNotification(R.drawable.ic_backup_notification, context.getText(R.string.transfer_paused),
                System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL);
    }
}
