/*
 * Client-side proxy that turns a checkAuthorization call into Binder transaction 1 on the wrapped
 * IBinder. It writes the interface token and then the three strings in order, lets
 * reply.readException rethrow any remote failure, and reads one int; both Parcels are recycled in
 * finally on every path.
 */
package com.galsavik.mhood.services.api.authorization;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class AuthorizationInterface$Stub$Proxy implements AuthorizationInterface
	{
		private IBinder remote;
		
		AuthorizationInterface$Stub$Proxy(IBinder remote)
		{
			this.remote = remote;
		}

		@Override
		public IBinder asBinder()
		{
			return this.remote;
		}

		@Override
		public final boolean checkAuthorization(String authToken, String description, String type) throws RemoteException
		{
			boolean authorized = true;
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try
			{
				data.writeInterfaceToken("com.galsavik.mhood.services.api.authorization.AuthorizationInterface");
				data.writeString(authToken);
				data.writeString(description);
				data.writeString(type);
				this.remote.transact(1, data, reply, 0);
				reply.readException();
				int result = reply.readInt();
				// Only 0 means denied; any other int counts as authorized.
				if (result == 0)
					authorized = false;
				return authorized;
			}
			finally
			{
				reply.recycle();
				data.recycle();
			}
		}
	}
