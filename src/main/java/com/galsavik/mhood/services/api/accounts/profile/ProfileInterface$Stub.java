/*
 * Server-side binder base for ProfileInterface: a service subclasses it and implements the three
 * getters, while asInterface gives clients either that local object or a proxy. onTransact decodes
 * each incoming request by transaction code, checks the interface token and calls the matching
 * getter with the decoded flag. It then writes a reply made of a no-exception marker, a 0/1
 * presence int and, when present, the JioResponse. The transaction codes and the descriptor are
 * shared with ProfileInterface$Stub$Proxy and must stay identical on both sides.
 */
package com.galsavik.mhood.services.api.accounts.profile;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.galsavik.mhood.services.api.common.JioResponse;

/**
 * Local-side IPC implementation stub class.
 */
public abstract class ProfileInterface$Stub extends Binder
        implements ProfileInterface {

    /**
     * Construct the stub and attach it to the interface.
     */
    public ProfileInterface$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Return a ProfileInterface for a binder object.
     *
     * @param obj any binder/interface object
     * @return the binder object as a ProfileInterface type, or a proxy otherwise
     */
    public static ProfileInterface asInterface(IBinder obj) {
        if (obj == null)
            return null;
        // In the same process, queryLocalInterface returns the stub attached in the constructor,
        // so calls go direct without parceling; across processes it returns null and a proxy is
        // built.
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        return ((iin == null || !(iin instanceof ProfileInterface))
                    ? new ProfileInterface$Stub$Proxy(obj) : (ProfileInterface) iin);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
        default:
            // Codes not handled here go to Binder's default handling.
            return (super.onTransact(code, data, reply, flags));

        case INTERFACE_TRANSACTION: {
            reply.writeString(DESCRIPTOR);
            return (true);
        }

        case TRANSACTION_getProfile: {
            // Throws SecurityException if the caller's token differs from DESCRIPTOR, so a
            // mismatched client never reaches the getter.
            data.enforceInterface(DESCRIPTOR);
            JioResponse profile = getProfile(data.readInt() != 0);
            // The no-exception marker must come before the payload, because the proxy calls
            // readException before it reads the presence int.
            reply.writeNoException();
            if (profile != null) {
                reply.writeInt(1);
                // PARCELABLE_WRITE_RETURN_VALUE tells the object it is being written as a method's
                // return value.
                profile.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
            return true;
        }

        case TRANSACTION_getSettings: {
            data.enforceInterface(DESCRIPTOR);
            JioResponse settings = getSettings(data.readInt() != 0);
            reply.writeNoException();
            if (settings != null) {
                reply.writeInt(1);
                settings.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
            return true;
        }

        case TRANSACTION_getPreferences: {
            data.enforceInterface(DESCRIPTOR);
            JioResponse preferences = getPreferences(data.readInt() != 0);
            reply.writeNoException();
            if (preferences != null) {
                reply.writeInt(1);
                preferences.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
            return true;
        }
        }
    }

    private static final String DESCRIPTOR = "com.galsavik.mhood.services.api.accounts.profile.ProfileInterface";
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION: getProfile 0, getSettings 1, getPreferences
     * 2. Renumbering one side without the other would route calls to the wrong method.
     */
    static final int TRANSACTION_getPreferences = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_getProfile = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_getSettings = IBinder.FIRST_CALL_TRANSACTION + 1;

}
