package com.torsavio.android.sync.rpc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side of IOperation: an operation object extends this and is handed out as its binder.
 * The transaction codes are the ones IOperation$Stub$Proxy writes.
 */
public abstract class IOperation$Stub extends Binder implements IOperation {
    private static final String DESCRIPTOR = "com.torsavio.android.sync.rpc.IOperation";

    public IOperation$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * The local object in the same process, else a proxy; null for a null binder.
     */
    public static IOperation asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof IOperation) {
            return (IOperation) local;
        }
        return new IOperation$Stub$Proxy(binder);
    }

    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code < 1 || code > 6) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 1:
                start();
                reply.writeNoException();
                return true;
            case 2:
                cancel();
                reply.writeNoException();
                return true;
            case 3:
                int state = getState();
                reply.writeNoException();
                reply.writeInt(state);
                return true;
            case 6:
                IBinder observer = data.readStrongBinder();
                IInterface local = observer != null
                        ? observer.queryLocalInterface("com.torsavio.android.sync.rpc.IOperationObserver") : null;
                setObserver(local instanceof IOperationObserver ? (IOperationObserver) local : null);
                reply.writeNoException();
                return true;
            default:
                OperationResult result = code == 4 ? getResult() : join();
                reply.writeNoException();
                if (result != null) {
                    reply.writeInt(1);
                    result.writeToParcel(reply, 0);
                } else {
                    reply.writeInt(0);
                }
                return true;
        }
    }
}
