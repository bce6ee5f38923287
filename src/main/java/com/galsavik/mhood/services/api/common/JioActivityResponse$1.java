package com.galsavik.mhood.services.api.common;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads the intent, then the request code, after the jio_activity tag.
 */
final class JioActivityResponse$1 implements Parcelable.Creator<JioActivityResponse>
{
    @Override
    public final JioActivityResponse createFromParcel(Parcel in)
    {
        Intent intent = (Intent) in.readParcelable(JioActivityResponse.class.getClassLoader());
        return new JioActivityResponse(intent, in.readInt());
    }

    @Override
    public final JioActivityResponse[] newArray(int size)
    {
        return new JioActivityResponse[size];
    }
}
