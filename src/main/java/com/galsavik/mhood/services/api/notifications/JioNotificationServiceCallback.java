package com.galsavik.mhood.services.api.notifications;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Called by the companion for each notification event; codes 1 to 5 in declaration order.
 */
public interface JioNotificationServiceCallback extends IInterface {
    void onNotificationReceived(int id, JioNotification notification) throws RemoteException;

    void onMZoneReceived(int id, JioNotificationMZone zone) throws RemoteException;

    void onNotificationRemoved(int id) throws RemoteException;

    void onNotificationUpdated(int id, JioNotification notification) throws RemoteException;

    void onMZoneUpdated(int id, JioNotificationMZone zone) throws RemoteException;
}
