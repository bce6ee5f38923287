/*
 * Parcelable.Creator for JioAddress: builds instances through the package-private Parcel
 * constructor and allocates typed arrays of the requested size.
 */
package com.galsavik.mhood.services.api.accounts.account;

import android.os.Parcel;
import android.os.Parcelable;

final class JioAddressCreator implements Parcelable.Creator {
    JioAddressCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        return new JioAddress(in, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new JioAddress[size];
    }
}
