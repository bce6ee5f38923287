/*
 * Client-side proxy that turns each ProfileInterface call into a binder transaction on a remote
 * IBinder. Every method obtains a request and a reply Parcel, writes the interface token and the
 * boolean argument as an int, and calls transact with the code defined in ProfileInterface$Stub.
 * It then rethrows any remote exception and decodes an optional JioResponse. The request layout
 * here must match what the stub's onTransact reads.
 */
package com.galsavik.mhood.services.api.accounts.profile;

import android.os.IBinder;
import android.os.RemoteException;

import com.galsavik.mhood.services.api.common.JioResponse;

class ProfileInterface$Stub$Proxy
        implements ProfileInterface {

    ProfileInterface$Stub$Proxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return (remote);
    }

    @Override
    public final JioResponse getProfile(boolean wallPaperOnly)
            throws RemoteException {
        // Both parcels come from the shared pool and are handed back in the finally block, even
        // when transact or readException throws.
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        JioResponse _result = null;
        try {
            data.writeInterfaceToken("com.galsavik.mhood.services.api.accounts.profile.ProfileInterface");
            // true is sent as 1 and false as 0; the stub treats any non-zero int as true.
            data.writeInt(!wallPaperOnly ? 0 : 1);
            // Flags 0 makes this a blocking call, so the reply is filled in before the next line
            // runs.
            remote.transact(ProfileInterface$Stub.TRANSACTION_getProfile, data, reply, 0);
            // Rethrows an exception the remote side recorded, before any payload is read.
            reply.readException();
            // A leading int of 0 means the service returned null, so _result stays null; 1 means a
            // JioResponse follows.
            if (reply.readInt() != 0) {
                _result = JioResponse.CREATOR.createFromParcel(reply);
            }
            return _result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final JioResponse getSettings(boolean wallPaperOnly)
            throws RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        JioResponse _result = null;
        try {
            data.writeInterfaceToken("com.galsavik.mhood.services.api.accounts.profile.ProfileInterface");
            data.writeInt(!wallPaperOnly ? 0 : 1);
            remote.transact(ProfileInterface$Stub.TRANSACTION_getSettings, data, reply, 0);
            reply.readException();
            if (reply.readInt() != 0) {
                _result = JioResponse.CREATOR.createFromParcel(reply);
            }
            return _result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final JioResponse getPreferences(boolean wallPaperOnly)
            throws RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        JioResponse _result = null;
        try {
            data.writeInterfaceToken("com.galsavik.mhood.services.api.accounts.profile.ProfileInterface");
            data.writeInt(!wallPaperOnly ? 0 : 1);
            remote.transact(ProfileInterface$Stub.TRANSACTION_getPreferences, data, reply, 0);
            reply.readException();
            if (reply.readInt() != 0) {
                _result = JioResponse.CREATOR.createFromParcel(reply);
            }
            return _result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private IBinder remote;
}
