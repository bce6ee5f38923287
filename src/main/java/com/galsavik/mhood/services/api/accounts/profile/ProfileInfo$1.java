package com.galsavik.mhood.services.api.accounts.profile;

import android.os.Parcel;
import android.os.Parcelable;

final class ProfileInfo$1 implements Parcelable.Creator<ProfileInfo> {
    @Override
    public final ProfileInfo createFromParcel(Parcel in) {
        return new ProfileInfo(in, (byte) 0);
    }

    @Override
    public final ProfileInfo[] newArray(int size) {
        return new ProfileInfo[size];
    }
}
