package com.galsavik.mhood.services.api.accounts.authentication;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.galsavik.mhood.services.api.common.JioResponse;

/**
 * Service-side base. A subclass supplies getSsoToken, and onTransact unpacks each call for it.
 */
public abstract class AuthenticationInterface$Stub extends Binder implements AuthenticationInterface {
    static final String DESCRIPTOR = "com.galsavik.mhood.services.api.accounts.authentication.AuthenticationInterface";

    public AuthenticationInterface$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. In the same process the local object is returned directly;
     * otherwise calls go through a proxy.
     */
    public static AuthenticationInterface asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin == null || !(iin instanceof AuthenticationInterface)) {
            return new AuthenticationInterface$Stub$Proxy(obj);
        }
        return (AuthenticationInterface) iin;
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
                JioResponse _result = getSsoToken(data.readString());
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 1598968902:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
