/*
 * Client side of the push interface. Each method writes the interface token and its arguments into
 * a pooled parcel, sends a blocking transaction with the code the stub expects, and reads an int
 * reply as a boolean. The parcels are recycled in finally blocks so they return to the pool even
 * when the call throws.
 */
package com.galsavik.mhood.services.api.push;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

class PushMessageInterface$Stub$Proxy implements PushMessageInterface {
	private IBinder mRemote;

	PushMessageInterface$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	@Override
	public IBinder asBinder() {
		return mRemote;
	}

	@Override
	public final boolean register(PushMessageServiceCallback callback,
			List<String> list) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result = false;
		try {
			data
					.writeInterfaceToken("com.galsavik.mhood.services.api.push.PushMessageInterface");
			IBinder binder = null;
			// A null callback is sent as a null binder, which the stub's asInterface turns back
			// into null.
			if (callback != null)
				binder = callback.asBinder();
			data.writeStrongBinder(binder);
			data.writeStringList(list);
			// Code 1 matches the register case in the stub's onTransact; isReady uses 2 and
			// unregister uses 3.
			mRemote.transact(1, data, reply, 0);
			// Rethrows an exception that the remote side wrote in place of a result, before the
			// int is read.
			reply.readException();
			int value = reply.readInt();
			if (value != 0)
				result = true;
			return result;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final boolean isReady() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result = false;
		try {
			data
					.writeInterfaceToken("com.galsavik.mhood.services.api.push.PushMessageInterface");
			mRemote.transact(2, data, reply, 0);
			reply.readException();
			int value = reply.readInt();
			if (value != 0)
				result = true;
			return result;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final boolean unregister(PushMessageServiceCallback callback)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result = false;
		try {
			data
					.writeInterfaceToken("com.galsavik.mhood.services.api.push.PushMessageInterface");
			IBinder binder = null;
			if (callback != null)
				binder = callback.asBinder();
			data.writeStrongBinder(binder);
			mRemote.transact(3, data, reply, 0);
			reply.readException();
			int value = reply.readInt();
			if (value != 0)
				result = true;
			return result;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
