package com.bridato.syncdrive.android.model.application;

import android.app.Notification;

/**
 * Builds and posts the app's notifications for the contacts service and the screens.
 */
public interface NotificationCreator {

    Notification buildNotificationForId(int id);

    void cancelAllNotifications();

    void showUpdateNotification(String updateUrl);

    void showDataclassCountNotification();

    void showSyncEnabledNotification();

    void showAlertsActivity();

    void showOfflineNotification();

    void showSyncPausedNotification();

    void showSplashNotification(int messageTextId);

    void onIgnoredEvent();
}
