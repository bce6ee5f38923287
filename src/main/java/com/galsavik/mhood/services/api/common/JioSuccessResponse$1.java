package com.galsavik.mhood.services.api.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads the bundle, then the type, after the jio_success tag.
 */
final class JioSuccessResponse$1 implements Parcelable.Creator<JioSuccessResponse>
{
    @Override
    public final JioSuccessResponse createFromParcel(Parcel in)
    {
        Bundle data = (Bundle) in.readParcelable(JioSuccessResponse.class.getClassLoader());
        return new JioSuccessResponse(data, in.readInt());
    }

    @Override
    public final JioSuccessResponse[] newArray(int size)
    {
        return new JioSuccessResponse[size];
    }
}
