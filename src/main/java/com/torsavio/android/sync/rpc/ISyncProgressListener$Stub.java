package com.torsavio.android.sync.rpc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Receiving side of ISyncProgressListener; remote callers get a proxy that parcels onProgress. */
public abstract class ISyncProgressListener$Stub extends Binder implements ISyncProgressListener {

    static final String DESCRIPTOR = "com.torsavio.android.sync.rpc.ISyncProgressListener";
    static final int TRANSACTION_onProgress = 1;

    public ISyncProgressListener$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static ISyncProgressListener asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof ISyncProgressListener) {
            return (ISyncProgressListener) local;
        }
        return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == TRANSACTION_onProgress) {
            data.enforceInterface(DESCRIPTOR);
            onProgress(data.readInt(), data.readString(), data.readString(), data.readInt() != 0);
            reply.writeNoException();
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }

    private static final class Proxy implements ISyncProgressListener {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void onProgress(int progressPercent, String dataClass, String userReadableMessage,
                boolean indeterminate) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(progressPercent);
                data.writeString(dataClass);
                data.writeString(userReadableMessage);
                data.writeInt(indeterminate ? 1 : 0);
                remote.transact(TRANSACTION_onProgress, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
