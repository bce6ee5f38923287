package com.galsavik.mhood.services.api.ads;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.galsavik.mhood.services.api.common.JioResponse;

/**
 * Service-side base for the ad service; onTransact unpacks each call for the subclass.
 */
public abstract class AdInterface$Stub extends Binder implements AdInterface {
    static final String DESCRIPTOR = "com.galsavik.mhood.services.api.ads.AdInterface";

    public AdInterface$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static AdInterface asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin == null || !(iin instanceof AdInterface)) {
            return new AdInterface$Stub$Proxy(obj);
        }
        return (AdInterface) iin;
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
                JioResponse _result = getAdResponse();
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
