package com.galsavik.mhood.services.api.notifications;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class JioNotificationServiceCallback$Stub$Proxy implements JioNotificationServiceCallback {
    private IBinder remote;

    JioNotificationServiceCallback$Stub$Proxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void onNotificationReceived(int id, JioNotification notification) throws RemoteException {
        call(1, id, notification);
    }

    @Override
    public final void onMZoneReceived(int id, JioNotificationMZone zone) throws RemoteException {
        call(2, id, zone);
    }

    @Override
    public final void onNotificationRemoved(int id) throws RemoteException {
        call(3, id, null);
    }

    @Override
    public final void onNotificationUpdated(int id, JioNotification notification) throws RemoteException {
        call(4, id, notification);
    }

    @Override
    public final void onMZoneUpdated(int id, JioNotificationMZone zone) throws RemoteException {
        call(5, id, zone);
    }

    /**
     * Removal (code 3) sends the id alone; the other codes add the notification behind a 1, or a
     * lone 0 for null.
     */
    private void call(int code, int id, JioNotification notification) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(JioNotificationServiceCallback$Stub.DESCRIPTOR);
            _data.writeInt(id);
            if (code != 3) {
                if (notification != null) {
                    _data.writeInt(1);
                    notification.writeToParcel(_data, 0);
                } else {
                    _data.writeInt(0);
                }
            }
            this.remote.transact(code, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
