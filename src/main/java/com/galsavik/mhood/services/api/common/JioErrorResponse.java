/*
 * Response carrying the list of JioError values from a failed call. getResult and handle never
 * return normally: both throw a JioException built from the list, and toString reuses that
 * exception's message.
 */
package com.galsavik.mhood.services.api.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class JioErrorResponse extends JioResponse
{
    public static final Parcelable.Creator<JioErrorResponse> CREATOR = new JioErrorResponse$1();
    private List<JioError> errors = new ArrayList();

    // Used by the CREATOR class to reach the private constructor.
    JioErrorResponse(Parcel parcel, byte marker)
    {
        this(parcel);
    }

    private JioErrorResponse(Parcel parcel)
    {
        // When this is reached through Creator, the tag is already consumed, so reading starts at
        // the typed list written after it.
        parcel.readTypedList(this.errors, JioError.CREATOR);
    }

    @Override
    public final <T> T getResult()
        throws JioException
    {
        throw new JioException(this.errors);
    }

    @Override
    public final void handle(JioResponseHandler handler)
        throws JioException
    {
        throw new JioException(this.errors);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString("jio_error");
        parcel.writeTypedList(this.errors);
    }

    @Override
    public String toString()
    {
        JioException exception = new JioException(this.errors);
        return exception.getMessage();
    }
}
