/*
 * Binder contract for account operations: three fetch variants and two save operations, each
 * returning a JioResponse that may be null. Calls may throw RemoteException when they cross
 * processes through the proxy.
 */
package com.galsavik.mhood.services.api.accounts.account;

import android.os.IInterface;
import android.os.RemoteException;

import com.galsavik.mhood.services.api.common.JioResponse;

public interface AccountInterface extends IInterface {
    JioResponse fetchAccount(boolean localOnly) throws RemoteException;

    JioResponse fetchAccountAt(int id, boolean localOnly) throws RemoteException;

    JioResponse fetchAccountWithOptions(boolean localOnly, boolean verify) throws RemoteException;

    JioResponse saveAccount(AccountInfo accountInfo, boolean overwrite) throws RemoteException;

    JioResponse saveContactField(JioContactFieldParcelableWrapper wrapper, boolean overwrite) throws RemoteException;
}
