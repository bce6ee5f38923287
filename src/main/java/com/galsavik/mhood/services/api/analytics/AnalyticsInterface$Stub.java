/*
 * Server-side binder base for AnalyticsInterface. asInterface returns the local implementation
 * when the binder lives in this process and a proxy otherwise. onTransact checks the token,
 * decodes the arguments written by AnalyticsInterface$Stub$Proxy, calls getSession or sendSession
 * and writes the reply. The descriptor and transaction codes must match those the proxy uses.
 */
package com.galsavik.mhood.services.api.analytics;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class AnalyticsInterface$Stub extends Binder
        implements AnalyticsInterface {

    public AnalyticsInterface$Stub() {
        // Registers this object under DESCRIPTOR so that queryLocalInterface can find it within
        // the same process.
        attachInterface(this, DESCRIPTOR);
    }

    public static AnalyticsInterface asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin != null && iin instanceof AnalyticsInterface) {
            return (AnalyticsInterface)iin;
        }
        return new AnalyticsInterface$Stub$Proxy(obj);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;

            case TRANSACTION_getSession:
                data.enforceInterface(DESCRIPTOR);
                // Any non-zero int decodes as true.
                AnalyticsSession result = getSession(data.readInt() != 0);
                reply.writeNoException();
                if (result != null) {
                    reply.writeInt(1);
                    result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
                else {
                    reply.writeInt(0);
                }
                return true;

            case TRANSACTION_sendSession:
                data.enforceInterface(DESCRIPTOR);
                AnalyticsSession arg0;
                // Mirrors the proxy's presence int: 0 yields a null argument instead of reading a
                // session.
                if (data.readInt() != 0) {
                    arg0 = AnalyticsSession.CREATOR.createFromParcel(data);
                }
                else {
                    arg0 = null;
                }
                sendSession(arg0);
                reply.writeNoException();
                return true;

        }
        // Unknown codes fall through the switch to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * getSession is code FIRST_CALL_TRANSACTION and sendSession the one after it.
     */
    static final int TRANSACTION_getSession = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_sendSession = IBinder.FIRST_CALL_TRANSACTION + 1;

    private static final String DESCRIPTOR = "com.galsavik.mhood.services.api.analytics.AnalyticsInterface";

}
