/*
 * Response telling the caller to launch an activity: handle forwards the stored Intent and request
 * code to handleActivity, and getResult always yields null.
 */
package com.galsavik.mhood.services.api.common;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class JioActivityResponse extends JioResponse
{
    public static final Parcelable.Creator<JioActivityResponse> CREATOR = new JioActivityResponse$1();
    private Intent intent;
    private int requestCode;

    public JioActivityResponse(Intent intent, int requestCode)
    {
        this.intent = intent;
        this.requestCode = requestCode;
    }

    @Override
    public final <T> T getResult()
    {
        return null;
    }

  

    @Override
    public final void handle(JioResponseHandler handler)
    {
        handler.handleActivity(this.intent, this.requestCode);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // The tag comes first so Creator can pick this class; the intent and request code follow
        // in a fixed order that the reader must match.
        parcel.writeString("jio_activity");
        parcel.writeParcelable(this.intent, flags);
        parcel.writeInt(this.requestCode);
    }
}
