/*
 * Client side of the locale binder interface: each call writes the interface token and arguments
 * into pooled Parcels and sends them through the held IBinder with a fixed code. Codes 1, 2 and 3
 * select getCurrentLocale, getDefaultLocale and setLocale, matching LocaleInterface$Stub. A reply
 * holds an exception marker, an int flag, then a JioResponse only when the flag is nonzero.
 */
package com.galsavik.mhood.services.api.i18n;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.galsavik.mhood.services.api.common.JioResponse;

class LocaleInterface$Stub$Proxy implements LocaleInterface {
    private IBinder binder;

    LocaleInterface$Stub$Proxy(IBinder b) {
        this.binder = b;
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }

    @Override
    public final JioResponse setLocale(String locale, boolean isRtl) throws RemoteException {
        JioResponse retval = null;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.galsavik.mhood.services.api.i18n.LocaleInterface");
            _data.writeString(locale);
            // The boolean travels as an int, 1 for true and 0 for false, which the stub reads back
            // with readInt() != 0.
            int i = 0;
            if (isRtl) {
                i = 1;
            }
            _data.writeInt(i);
            // Flags 0 makes this a blocking two-way call, so the reply is filled when transact
            // returns.
            this.binder.transact(3, _data, _reply, 0);
            // Rethrows an exception the remote side wrote; it must come before the flag because
            // the stub writes the exception marker first.
            _reply.readException();
            if (_reply.readInt() != 0) {
                retval = JioResponse.CREATOR.createFromParcel(_reply);
            } 
            return retval;
        } finally {
            // Both Parcels go back to the pool on every path, including when transact or
            // readException throws.
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public final JioResponse getCurrentLocale() throws RemoteException {
        JioResponse retval = null;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.galsavik.mhood.services.api.i18n.LocaleInterface");
            this.binder.transact(1, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                retval = JioResponse.CREATOR.createFromParcel(_reply);
            }
            return retval;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public final JioResponse getDefaultLocale() throws RemoteException {
        JioResponse retval = null;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.galsavik.mhood.services.api.i18n.LocaleInterface");
            this.binder.transact(2, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                retval = JioResponse.CREATOR.createFromParcel(_reply);
            }
            return retval;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
