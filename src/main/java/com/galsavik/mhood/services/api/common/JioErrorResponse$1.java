package com.galsavik.mhood.services.api.common;

import android.os.Parcel;
import android.os.Parcelable;

final class JioErrorResponse$1 implements Parcelable.Creator<JioErrorResponse>
{
    @Override
    public final JioErrorResponse createFromParcel(Parcel in)
    {
        return new JioErrorResponse(in, (byte) 0);
    }

    @Override
    public final JioErrorResponse[] newArray(int size)
    {
        return new JioErrorResponse[size];
    }
}
