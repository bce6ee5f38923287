/*
 * Client-side proxy for AnalyticsInterface that parcels each call into a binder transaction.
 * getSession sends the active flag and decodes an optional AnalyticsSession, while sendSession
 * sends an optional session. Both write the interface token first and recycle their parcels in
 * finally.
 */
package com.galsavik.mhood.services.api.analytics;

import android.os.IBinder;
import android.os.RemoteException;

class AnalyticsInterface$Stub$Proxy
        implements AnalyticsInterface {

    AnalyticsInterface$Stub$Proxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public final AnalyticsSession getSession(boolean active) throws RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        AnalyticsSession result = null;
        try {
            data.writeInterfaceToken("com.galsavik.mhood.services.api.analytics.AnalyticsInterface");
            data.writeInt(active ? 1 : 0);
            remote.transact(AnalyticsInterface$Stub.TRANSACTION_getSession, data, reply, 0);
            reply.readException();
            // Zero means the service returned null, in which case null is returned.
            if (reply.readInt() != 0) {
                result = AnalyticsSession.CREATOR.createFromParcel(reply);
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public final void sendSession(AnalyticsSession arg0) throws RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
            data.writeInterfaceToken("com.galsavik.mhood.services.api.analytics.AnalyticsInterface");
            // A presence int precedes the session so the stub can rebuild a null argument as null;
            // a 1 is followed by the session's own fields.
            if (arg0 != null) {
                data.writeInt(1);
                arg0.writeToParcel(data, 0);
            }
            else {
                data.writeInt(0);
            }
            remote.transact(AnalyticsInterface$Stub.TRANSACTION_sendSession, data, reply, 0);
            // sendSession returns nothing, but the reply is still read so that a remote exception
            // is rethrown here.
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    private IBinder remote;
}
