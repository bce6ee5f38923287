package com.galsavik.mhood.services.api.notifications;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side base of the notification callback: the companion's calls arrive in onTransact. A
 * leading 0 in place of a notification means null.
 */
public abstract class JioNotificationServiceCallback$Stub extends Binder implements JioNotificationServiceCallback {
    static final String DESCRIPTOR = "com.galsavik.mhood.services.api.notifications.JioNotificationServiceCallback";

    public JioNotificationServiceCallback$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static JioNotificationServiceCallback asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin == null || !(iin instanceof JioNotificationServiceCallback)) {
            return new JioNotificationServiceCallback$Stub$Proxy(obj);
        }
        return (JioNotificationServiceCallback) iin;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == 1598968902) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        if (code < 1 || code > 5) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        int id = data.readInt();
        switch (code) {
            case 1:
                onNotificationReceived(id, data.readInt() != 0 ? JioNotification.CREATOR.createFromParcel(data) : null);
                break;
            case 2:
                onMZoneReceived(id, data.readInt() != 0 ? JioNotificationMZone.CREATOR.createFromParcel(data) : null);
                break;
            case 3:
                onNotificationRemoved(id);
                break;
            case 4:
                onNotificationUpdated(id, data.readInt() != 0 ? JioNotification.CREATOR.createFromParcel(data) : null);
                break;
            default:
                onMZoneUpdated(id, data.readInt() != 0 ? JioNotificationMZone.CREATOR.createFromParcel(data) : null);
                break;
        }
        reply.writeNoException();
        return true;
    }
}
