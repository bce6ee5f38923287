/*
 * Client-side proxy for the backend interface that maps each call to a Binder transaction on the
 * wrapped IBinder: code 1 for getBackendName, 2 for grantPermission and 3 for hasFeature, the same
 * codes the stub's onTransact switches on. Every call writes the interface token first and then
 * its arguments in the order the stub reads them. It lets readException rethrow a remote failure
 * and recycles both Parcels in finally.
 */
package com.galsavik.mhood.services.api.backend;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class BackendInterface$Stub$Proxy
  implements BackendInterface
{
  private IBinder remote;

  BackendInterface$Stub$Proxy(IBinder remote)
  {
    this.remote = remote;
  }

  @Override
  public IBinder asBinder()
  {
    return this.remote;
  }

  @Override
  public final String getBackendName()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.galsavik.mhood.services.api.backend.BackendInterface");
      this.remote.transact(1, data, reply, 0);
      // Must run before the result is read, since the stub writes its no-exception marker ahead of
      // the value.
      reply.readException();
      return reply.readString();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final boolean grantPermission(String permissionName, String category)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.galsavik.mhood.services.api.backend.BackendInterface");
      data.writeString(permissionName);
      data.writeString(category);
      this.remote.transact(2, data, reply, 0);
      reply.readException();
      int result = reply.readInt();
      boolean granted = false;
      // Any nonzero int means granted; the stub sends 1 or 0.
      if (result != 0)
        granted = true;
      return granted;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final boolean hasFeature(String feature)
    throws RemoteException
  {
    boolean supported = false;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.galsavik.mhood.services.api.backend.BackendInterface");
      data.writeString(feature);
      this.remote.transact(3, data, reply, 0);
      reply.readException();
      int result = reply.readInt();
      if (result != 0)
        supported = true;
      return supported;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
}
