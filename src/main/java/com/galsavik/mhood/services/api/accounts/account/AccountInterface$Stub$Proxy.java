/*
 * Client-side Binder proxy that turns each AccountInterface call into a synchronous transaction on
 * a remote IBinder. Every method marshals its arguments into a pooled request Parcel after the
 * interface token, sends a fixed transaction code from 1 to 5, and rethrows any exception the
 * service reported. It then reads a presence int followed by an optional JioResponse. Both Parcels
 * are recycled in a finally block, so they are released on success and on failure. The argument
 * order and codes must stay in step with AccountInterface$Stub.onTransact.
 */
package com.galsavik.mhood.services.api.accounts.account;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.galsavik.mhood.services.api.common.JioResponse;

class AccountInterface$Stub$Proxy implements AccountInterface {
    /**
     * Remote endpoint returned by AccountInterface$Stub.asInterface when the service lives in
     * another process.
     */
    private IBinder remote;

    AccountInterface$Stub$Proxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        // Returns the wrapped remote binder so framework code can compare or link to it.
        return this.remote;
    }

    @Override
    public final JioResponse fetchAccount(boolean localOnly) throws RemoteException {
        // z ends up equal to localOnly and is written as 1 or 0, because the Parcel stores
        // booleans as ints here.
        boolean z = true;
        JioResponse _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            // The stub's enforceInterface checks this descriptor first, so it must match the
            // string passed to attachInterface exactly.
            _data.writeInterfaceToken("com.galsavik.mhood.services.api.accounts.account.AccountInterface");
            if (!localOnly) {
                z = false;
            }
            _data.writeInt(z ? 1 : 0);
            // Flags 0 makes the call blocking until the service writes its reply; code 1 selects
            // fetchAccount in onTransact.
            this.remote.transact(1, _data, _reply, 0);
            // Rethrows an exception the service wrote with writeException; after writeNoException
            // it returns silently and the result follows.
            _reply.readException();
            // A leading 0 means the service returned null, and the method returns null rather than
            // reading a JioResponse.
            if (_reply.readInt() != 0) {
                _result = JioResponse.CREATOR.createFromParcel(_reply);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Writes localOnly and then verify as two ints, in the order onTransact reads them for code 2.
     */
    @Override
    public final JioResponse fetchAccountWithOptions(boolean localOnly, boolean verify) throws RemoteException {
        boolean z = true;
        JioResponse _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.galsavik.mhood.services.api.accounts.account.AccountInterface");
            _data.writeInt(localOnly ? 1 : 0);
            if (!verify) {
                z = false;
            }
            _data.writeInt(z ? 1 : 0);
            this.remote.transact(2, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                _result = JioResponse.CREATOR.createFromParcel(_reply);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * The nullable AccountInfo is preceded by 1 when present or 0 when absent, and the stub passes
     * null through when it sees 0. The overwrite flag follows the account data, so the stub must
     * finish reading the AccountInfo first.
     */
    @Override
    public final JioResponse saveAccount(AccountInfo param, boolean overwrite) throws RemoteException {
        boolean z = true;
        JioResponse _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.galsavik.mhood.services.api.accounts.account.AccountInterface");
            if (param != null) {
                _data.writeInt(1);
                param.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            if (!overwrite) {
                z = false;
            }
            _data.writeInt(z ? 1 : 0);
            this.remote.transact(3, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                _result = JioResponse.CREATOR.createFromParcel(_reply);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * The id is written as a raw int before the localOnly flag, matching the stub's argument order
     * for code 4.
     */
    @Override
    public final JioResponse fetchAccountAt(int id, boolean localOnly) throws RemoteException {
        JioResponse _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.galsavik.mhood.services.api.accounts.account.AccountInterface");
            _data.writeInt(id);
            _data.writeInt(localOnly ? 1 : 0);
            this.remote.transact(4, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                _result = JioResponse.CREATOR.createFromParcel(_reply);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Uses the same presence-marker pattern as saveAccount, for a JioContactFieldParcelableWrapper
     * sent with code 5.
     */
    @Override
    public final JioResponse saveContactField(JioContactFieldParcelableWrapper param, boolean overwrite) throws RemoteException {
        boolean z = true;
        JioResponse _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.galsavik.mhood.services.api.accounts.account.AccountInterface");
            if (param != null) {
                _data.writeInt(1);
                param.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            if (!overwrite) {
                z = false;
            }
            _data.writeInt(z ? 1 : 0);
            this.remote.transact(5, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                _result = JioResponse.CREATOR.createFromParcel(_reply);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
