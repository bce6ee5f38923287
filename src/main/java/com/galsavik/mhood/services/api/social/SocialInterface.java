/*
 * Binder IPC contract with two calls: isSupported asks about an int method id, and sendRequest
 * sends an optional Bundle and gets back an optional JioResponse. Stub.asInterface turns an
 * IBinder into this interface, returning the local object in the same process or else a Proxy that
 * marshals each call into a Parcel and transacts it. On the service side, Stub.onTransact
 * unmarshals by transaction code and calls the implementation. Proxy and onTransact must agree on
 * the codes (1 for sendRequest, 2 for isSupported) and on the order of fields.
 */
package com.galsavik.mhood.services.api.social;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.galsavik.mhood.services.api.common.JioResponse;

public interface SocialInterface extends IInterface {
    public boolean isSupported(int method) throws RemoteException;
    public JioResponse sendRequest(Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements SocialInterface {
        /**
         * Written first in every request and checked by enforceInterface on receipt; also the key
         * under which the local object is registered.
         */
        private static final String DESCRIPTOR = "com.galsavik.mhood.services.api.social.SocialInterface";

        private static class Proxy implements SocialInterface {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final JioResponse sendRequest(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A leading int marks whether a Bundle follows, 1 for present and 0 for null,
                    // so onTransact can pass null through.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows an exception the remote side wrote into the reply, before any
                    // result is read.
                    reply.readException();
                    // Uses the same presence marker as the request, so a written 0 comes back as
                    // null.
                    JioResponse _result = reply.readInt() != 0 ? JioResponse.CREATOR.createFromParcel(reply) : null;
                    return _result;
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean isSupported(int method) throws RemoteException {
                boolean _result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(method);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object so that queryLocalInterface on it returns the implementation
            // directly.
            attachInterface(this, DESCRIPTOR);
        }

        public static SocialInterface asInterface(IBinder obj) {
            SocialInterface socialInterface = null;
            // A null binder yields null rather than a Proxy.
            if (obj != null) {
                // Within one process the implementation itself comes back and no marshalling
                // happens; otherwise calls go through a Proxy.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (iin == null || !(iin instanceof SocialInterface)) {
                    socialInterface = new Proxy(obj);
                } else {
                    socialInterface = (SocialInterface) iin;
                }
            }
            return socialInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            JioResponse _result;
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the marker the proxy wrote; 0 passes null to the implementation.
                    _result = sendRequest(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        // The flag marks the write as a return value.
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result2 = isSupported(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result2 ? 1 : 0);
                    return true;
                // Replies with the descriptor string alone, with no enforceInterface check and no
                // exception header.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
