package com.galsavik.mhood.services.api.push;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

class PushMessageServiceCallback$Stub$Proxy implements PushMessageServiceCallback {
    private IBinder remote;

    PushMessageServiceCallback$Stub$Proxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void onRawMessage(String raw) throws RemoteException {
        Parcel _data = Parcel.obtain();
        _data.writeInterfaceToken(PushMessageServiceCallback$Stub.DESCRIPTOR);
        _data.writeString(raw);
        send(1, _data);
    }

    @Override
    public final void onMZoneMessage(MZoneMessage message) throws RemoteException {
        send(2, message);
    }

    @Override
    public final void onPanelConfigurationMessage(PanelConfigurationMessage message) throws RemoteException {
        send(3, message);
    }

    @Override
    public final void onPanelStatusMessage(PanelStatusMessage message) throws RemoteException {
        send(4, message);
    }

    private void send(int code, Parcelable message) throws RemoteException {
        Parcel _data = Parcel.obtain();
        _data.writeInterfaceToken(PushMessageServiceCallback$Stub.DESCRIPTOR);
        if (message != null) {
            _data.writeInt(1);
            message.writeToParcel(_data, 0);
        } else {
            _data.writeInt(0);
        }
        send(code, _data);
    }

    private void send(int code, Parcel _data) throws RemoteException {
        Parcel _reply = Parcel.obtain();
        try {
            this.remote.transact(code, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
