package com.galsavik.mhood.services.api.accounts.authentication;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.galsavik.mhood.services.api.common.JioResponse;

/**
 * Client-side proxy; writes the arguments in the order the stub reads them.
 */
class AuthenticationInterface$Stub$Proxy implements AuthenticationInterface {
    private IBinder remote;

    AuthenticationInterface$Stub$Proxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final JioResponse getSsoToken(String serviceId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(AuthenticationInterface$Stub.DESCRIPTOR);
            _data.writeString(serviceId);
            this.remote.transact(1, _data, _reply, 0);
            _reply.readException();
            return _reply.readInt() != 0 ? JioResponse.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
