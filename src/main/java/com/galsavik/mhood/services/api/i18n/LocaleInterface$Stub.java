/*
 * Server side of the same interface: a Binder the service subclasses, which decodes each incoming
 * transaction and calls the matching abstract method. asInterface gives callers the local object
 * when the binder lives in their process, or a proxy that marshals calls otherwise. Replies follow
 * the layout the proxy reads: exception marker, presence flag, then the response.
 */
package com.galsavik.mhood.services.api.i18n;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.galsavik.mhood.services.api.common.JioResponse;

public abstract class LocaleInterface$Stub extends Binder implements LocaleInterface {

    public LocaleInterface$Stub() {
        // Registers this object under the descriptor so queryLocalInterface on it returns the
        // object itself.
        attachInterface(this, "com.galsavik.mhood.services.api.i18n.LocaleInterface");
    }

    public static LocaleInterface asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.galsavik.mhood.services.api.i18n.LocaleInterface");
        // A foreign binder, or a local one not implementing LocaleInterface, is wrapped in a
        // proxy; a null binder already yielded null.
        if (iin == null || !(iin instanceof LocaleInterface)) {
            return new LocaleInterface$Stub$Proxy(obj);
        }
        return (LocaleInterface) iin;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        JioResponse _result;
        switch (code) {
            case 1:
                // Throws SecurityException if the caller's token does not match the descriptor.
                data.enforceInterface("com.galsavik.mhood.services.api.i18n.LocaleInterface");
                _result = getCurrentLocale();
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    // The flag marks the object as being written as a return value.
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 2:
                data.enforceInterface("com.galsavik.mhood.services.api.i18n.LocaleInterface");
                _result = getDefaultLocale();
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 3:
                data.enforceInterface("com.galsavik.mhood.services.api.i18n.LocaleInterface");
                String _arg0 = data.readString();
                // The string is read before the int because the proxy wrote the locale first and
                // the right-to-left flag second.
                _result = setLocale(_arg0, data.readInt() != 0);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            // This code equals IBinder.INTERFACE_TRANSACTION; the reply is just the descriptor
            // string.
            case 1598968902:
                reply.writeString("com.galsavik.mhood.services.api.i18n.LocaleInterface");
                return true;
            default:
                // Unknown codes go to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
