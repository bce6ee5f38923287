package com.galsavik.mhood.services.api.notifications;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder contract of the companion's notification service: code 1 registers a callback, code 2
 * removes it.
 */
public interface NotificationInterface extends IInterface {
    void registerCallback(JioNotificationServiceCallback callback) throws RemoteException;

    void unregisterCallback(JioNotificationServiceCallback callback) throws RemoteException;
}
