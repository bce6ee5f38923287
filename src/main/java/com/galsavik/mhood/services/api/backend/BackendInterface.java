/*
 * Backend operations callable across processes: the backend's name, a permission grant by name and
 * category, and a feature check.
 */
package com.galsavik.mhood.services.api.backend;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface BackendInterface extends IInterface
{
  public abstract String getBackendName()
    throws RemoteException;

  public abstract boolean grantPermission(String permissionName, String category)
    throws RemoteException;

  public abstract boolean hasFeature(String feature)
    throws RemoteException;
}
