/*
 * Rebuilds a response from a parcel by reading the type tag that the response classes write first,
 * then delegating to the matching class's CREATOR.
 */
package com.galsavik.mhood.services.api.common;

import android.os.Parcel;
import android.os.Parcelable;

public class Creator<JioResponse>
  implements Parcelable.Creator<JioResponse>
{
  // The leading string written by writeToParcel selects the response type.
  @Override
  public JioResponse createFromParcel(Parcel parcel)
  {
    String tag = parcel.readString();
    Object response = null;
    if (tag.equals("jio_success"))
      response = JioSuccessResponse.CREATOR.createFromParcel(parcel);
    else if (tag.equals("jio_activity"))
      response = JioActivityResponse.CREATOR.createFromParcel(parcel);
    else if (tag.equals("jio_error"))
      response = JioErrorResponse.CREATOR.createFromParcel(parcel);
    // An unrecognized tag leaves response null, so null is returned.
    return (JioResponse)response;
  }

  @Override
  public JioResponse[] newArray(int size)
  {
    return null;
  }
}
