package com.galsavik.mhood.services.api.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.galsavik.mhood.services.api.common.JioResponse;

class AdInterface$Stub$Proxy implements AdInterface {
    private IBinder remote;

    AdInterface$Stub$Proxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final JioResponse getAdResponse() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(AdInterface$Stub.DESCRIPTOR);
            this.remote.transact(1, _data, _reply, 0);
            _reply.readException();
            return _reply.readInt() != 0 ? JioResponse.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
