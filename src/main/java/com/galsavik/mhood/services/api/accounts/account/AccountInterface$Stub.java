/*
 * Service-side Binder base for AccountInterface: a concrete service subclasses it and implements
 * the five operations. asInterface hands callers the local object when the binder lives in their
 * own process and wraps it in AccountInterface$Stub$Proxy otherwise. onTransact decodes each
 * request in the order the proxy wrote it, calls the matching method, then writes a no-exception
 * marker, a presence int and the optional JioResponse.
 */
package com.galsavik.mhood.services.api.accounts.account;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.galsavik.mhood.services.api.common.JioResponse;

public abstract class AccountInterface$Stub extends Binder implements AccountInterface {
    /**
     * Registering the descriptor lets queryLocalInterface return this object to same-process
     * callers, which skips marshalling entirely.
     */
    public AccountInterface$Stub() {
        attachInterface(this, "com.galsavik.mhood.services.api.accounts.account.AccountInterface");
    }

    /**
     * A null binder yields null. A binder whose local interface is not an AccountInterface is
     * treated as remote and wrapped in a new proxy on each call.
     */
    public static AccountInterface asInterface(IBinder obj) {
        AccountInterface in;
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.galsavik.mhood.services.api.accounts.account.AccountInterface");
        if (iin == null || !(iin instanceof AccountInterface)) {
            return new AccountInterface$Stub$Proxy(obj);
        }
        in = (AccountInterface) iin;
        return in;
    }

    /**
     * Returns true for the five account codes and the interface query, and defers every other code
     * to Binder. The codes must match the proxy: 1 fetchAccount, 2 fetchAccountWithOptions, 3
     * saveAccount, 4 fetchAccountAt, 5 saveContactField.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                JioResponse _result;
                // Throws SecurityException if the caller's interface token differs, before any
                // argument is read.
                data.enforceInterface("com.galsavik.mhood.services.api.accounts.account.AccountInterface");
                _result = fetchAccount(data.readInt() != 0);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    // PARCELABLE_WRITE_RETURN_VALUE tells the response's writeToParcel that it is
                    // writing a return value. The leading 1 tells the proxy to read a JioResponse.
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                reply.writeInt(0);
                break;
            case 2:
                JioResponse _result2;
                data.enforceInterface("com.galsavik.mhood.services.api.accounts.account.AccountInterface");
                // Java evaluates arguments left to right, so the first int becomes localOnly and
                // the second becomes verify, as the proxy wrote them.
                _result2 = fetchAccountWithOptions(data.readInt() != 0, data.readInt() != 0);
                reply.writeNoException();
                if (_result2 != null) {
                    reply.writeInt(1);
                    _result2.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                reply.writeInt(0);
                break;
            case 3:
                JioResponse _result3;
                AccountInfo _arg0;
                data.enforceInterface("com.galsavik.mhood.services.api.accounts.account.AccountInterface");
                // A 0 marker means the proxy sent null, so no AccountInfo bytes follow and the
                // next int is the overwrite flag.
                if (data.readInt() != 0) {
                    _arg0 = AccountInfo.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                _result3 = saveAccount(_arg0, data.readInt() != 0);
                reply.writeNoException();
                if (_result3 != null) {
                    reply.writeInt(1);
                    _result3.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                reply.writeInt(0);
                break;
            case 4:
                JioResponse _result4;
                data.enforceInterface("com.galsavik.mhood.services.api.accounts.account.AccountInterface");
                // The raw int is read before the boolean, so the id comes first.
                _result4 = fetchAccountAt(data.readInt(), data.readInt() != 0);
                reply.writeNoException();
                if (_result4 != null) {
                    reply.writeInt(1);
                    _result4.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                reply.writeInt(0);
                break;
            case 5:
                JioResponse _result5;
                JioContactFieldParcelableWrapper _wrapper;
                data.enforceInterface("com.galsavik.mhood.services.api.accounts.account.AccountInterface");
                // Same presence handling as code 3, using the wrapper's CREATOR.
                if (data.readInt() != 0) {
                    _wrapper = JioContactFieldParcelableWrapper.CREATOR.createFromParcel(data);
                } else {
                    _wrapper = null;
                }
                _result5 = saveContactField(_wrapper, data.readInt() != 0);
                reply.writeNoException();
                if (_result5 != null) {
                    reply.writeInt(1);
                    _result5.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                reply.writeInt(0);
                break;
            case 1598968902:
                // IBinder.INTERFACE_TRANSACTION
                reply.writeString("com.galsavik.mhood.services.api.accounts.account.AccountInterface");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
        // Reached through a break from each handled case, and reports the transaction as consumed.
        return true;
    }
}
