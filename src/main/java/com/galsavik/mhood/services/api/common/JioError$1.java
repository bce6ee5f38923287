package com.galsavik.mhood.services.api.common;

import android.os.Parcel;
import android.os.Parcelable;

final class JioError$1 implements Parcelable.Creator<JioError>
{
    @Override
    public final JioError createFromParcel(Parcel in)
    {
        return new JioError(in);
    }

    @Override
    public final JioError[] newArray(int size)
    {
        return new JioError[size];
    }
}
