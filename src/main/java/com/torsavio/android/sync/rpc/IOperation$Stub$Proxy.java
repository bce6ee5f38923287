package com.torsavio.android.sync.rpc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IOperation$Stub$Proxy implements IOperation {
    private IBinder binder;

    IOperation$Stub$Proxy(IBinder binder) {
        this.binder = binder;
    }
 
	@Override
	public IBinder asBinder(){ 
		return this.binder; 
	}

	@Override
	public void start() throws RemoteException {
        Parcel data =  Parcel.obtain();
        Parcel reply =  Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.IOperation");
            this.binder.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
	}

	@Override
	public void cancel() throws RemoteException {
        Parcel data =  Parcel.obtain();
        Parcel reply =  Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.IOperation");
            this.binder.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
	}

	@Override
	public int getState() throws RemoteException {
        Parcel data =  Parcel.obtain();
        Parcel reply =  Parcel.obtain();
        int stateValue;
		try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.IOperation");
            this.binder.transact(3, data, reply, 0);
            reply.readException();
            stateValue = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return stateValue;
	}

	@Override
	public OperationResult getResult() throws RemoteException {
        Parcel data =  Parcel.obtain();
        Parcel reply =  Parcel.obtain();
        OperationResult result;
		try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.IOperation");
            this.binder.transact(4, data, reply, 0);
            reply.readException();
            result = 0 != reply.readInt() ? OperationResult.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
	}

	@Override
	public OperationResult join() throws RemoteException {
        Parcel data =  Parcel.obtain();
        Parcel reply =  Parcel.obtain();
        OperationResult result;
		try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.IOperation");
            this.binder.transact(5, data, reply, 0);
            reply.readException();
            result = 0 != reply.readInt() ? OperationResult.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
	}

	@Override
	public void setObserver(IOperationObserver observer) throws RemoteException {
        Parcel data =  Parcel.obtain();
        Parcel reply =  Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.IOperation");
            data.writeStrongBinder(observer != null ? observer.asBinder() : null);
            this.binder.transact(6, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
	}
}
