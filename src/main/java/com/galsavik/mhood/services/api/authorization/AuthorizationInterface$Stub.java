/*
 * Server-side Binder base for the authorization interface, whose subclass supplies
 * checkAuthorization. asInterface returns null for a null binder, the local object itself when the
 * binder lives in this process, and otherwise a proxy whose transactions come back here.
 * onTransact then unpacks code 1 in the same order the proxy wrote it.
 */
package com.galsavik.mhood.services.api.authorization;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AuthorizationInterface$Stub extends Binder implements AuthorizationInterface
{
	public AuthorizationInterface$Stub()
	{
		attachInterface(this, "com.galsavik.mhood.services.api.authorization.AuthorizationInterface");
	}

	public static AuthorizationInterface asInterface(IBinder binder)
	{
		if (binder == null)
			return null;
		IInterface localInterface = binder.queryLocalInterface("com.galsavik.mhood.services.api.authorization.AuthorizationInterface");
		if ((localInterface != null) && (localInterface instanceof AuthorizationInterface))
			return (AuthorizationInterface)localInterface;
		return new AuthorizationInterface$Stub$Proxy(binder);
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
			reply.writeString("com.galsavik.mhood.services.api.authorization.AuthorizationInterface");
			break;
		case 1:
			// Rejects a parcel whose leading token differs from this descriptor before any
			// argument is read.
			data.enforceInterface("com.galsavik.mhood.services.api.authorization.AuthorizationInterface");
			String authToken = data.readString();
			String description = data.readString();
			String type = data.readString();
			boolean authorized = checkAuthorization(authToken, description, type);
			reply.writeNoException();
			// Encodes the boolean as 1 or 0, the int the proxy reads back.
			reply.writeInt(authorized ? 1 : 0);

			break;
		default:
			success = super.onTransact(code, data, reply, flags);
			break;
		}

		return success;
	}

}
