/*
 * Server-side Binder base for the backend interface, whose subclass supplies the three operations.
 * The constructor attaches this object under the descriptor, so asInterface can hand same-process
 * callers the object itself while other callers get a proxy. onTransact checks the token, reads
 * the arguments, calls the operation, then writes the no-exception marker followed by the result.
 */
package com.galsavik.mhood.services.api.backend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BackendInterface$Stub extends Binder implements BackendInterface
{
	public BackendInterface$Stub()
	{
		attachInterface(this, "com.galsavik.mhood.services.api.backend.BackendInterface");
	}

	public static BackendInterface asInterface(IBinder binder)
	{
		if (binder == null)
			return null;
		IInterface localInterface = binder.queryLocalInterface("com.galsavik.mhood.services.api.backend.BackendInterface");
		if ((localInterface != null) && (localInterface instanceof BackendInterface))
			return (BackendInterface)localInterface;
		return new BackendInterface$Stub$Proxy(binder);
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException
	{
		boolean success = true;
		switch (code)
		{
		
		// IBinder.INTERFACE_TRANSACTION
		case 1598968902:
			// Answers the descriptor query with the same string used throughout this class.
			reply.writeString("com.galsavik.mhood.services.api.backend.BackendInterface");
			break;
		case 1:
			data.enforceInterface("com.galsavik.mhood.services.api.backend.BackendInterface");
			String backendName = getBackendName();
			reply.writeNoException();
			reply.writeString(backendName);
			break;
		case 2:
			data.enforceInterface("com.galsavik.mhood.services.api.backend.BackendInterface");
			String permissionName = data.readString();
			String category = data.readString();
			boolean granted = grantPermission(permissionName, category);
			reply.writeNoException();
			reply.writeInt(granted ? 1 : 0);
			break;
		case 3:
			data.enforceInterface("com.galsavik.mhood.services.api.backend.BackendInterface");
			String feature = data.readString();
			boolean supported = hasFeature(feature);
			reply.writeNoException();
			reply.writeInt(supported ? 1 : 0);
			break;
		default:
			// Codes other than 1 to 3 and the descriptor query fall back to Binder's default
			// handling.
			success = super.onTransact(code, data, reply, flags);
			break;
		}

		return success;
	}

}
