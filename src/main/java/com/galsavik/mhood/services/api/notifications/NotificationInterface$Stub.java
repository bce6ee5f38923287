package com.galsavik.mhood.services.api.notifications;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base of the notification service; the callback travels as a binder.
 */
public abstract class NotificationInterface$Stub extends Binder implements NotificationInterface {
    static final String DESCRIPTOR = "com.galsavik.mhood.services.api.notifications.NotificationInterface";

    public NotificationInterface$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static NotificationInterface asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin == null || !(iin instanceof NotificationInterface)) {
            return new NotificationInterface$Stub$Proxy(obj);
        }
        return (NotificationInterface) iin;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface(DESCRIPTOR);
                registerCallback(JioNotificationServiceCallback$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 2:
                data.enforceInterface(DESCRIPTOR);
                unregisterCallback(JioNotificationServiceCallback$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 1598968902:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
