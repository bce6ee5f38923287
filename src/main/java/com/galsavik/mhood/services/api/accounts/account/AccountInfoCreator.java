/*
 * Parcelable.Creator for AccountInfo: createFromParcel delegates to the package-private Parcel
 * constructor, and newArray allocates a typed array of the requested size.
 */
package com.galsavik.mhood.services.api.accounts.account;

import android.os.Parcel;
import android.os.Parcelable;

final class AccountInfoCreator implements Parcelable.Creator {
    AccountInfoCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        return new AccountInfo(in, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AccountInfo[size];
    }
}
