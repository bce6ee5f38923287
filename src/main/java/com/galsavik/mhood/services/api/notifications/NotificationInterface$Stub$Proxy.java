package com.galsavik.mhood.services.api.notifications;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class NotificationInterface$Stub$Proxy implements NotificationInterface {
    private IBinder remote;

    NotificationInterface$Stub$Proxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void registerCallback(JioNotificationServiceCallback callback) throws RemoteException {
        call(1, callback);
    }

    @Override
    public final void unregisterCallback(JioNotificationServiceCallback callback) throws RemoteException {
        call(2, callback);
    }

    private void call(int code, JioNotificationServiceCallback callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(NotificationInterface$Stub.DESCRIPTOR);
            _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            this.remote.transact(code, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
