/*
 * Parcel creator for WriteEventCommand that reads the same fields as the stop-timed creator, then
 * one trailing byte for immediate.
 */
package com.galsavik.mhood.services.api.analytics.commands;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

final class WriteEventCommand$1
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel in)
  {
    boolean enabled = in.readByte() != 0;
    String tag = in.readString();
    int count = in.readInt();
    Map<String, String> params = new HashMap<String, String>(count);
    for (int i = 0; i < count; i++)
      params.put(in.readString(), in.readString());
    // Read after the map pairs, matching the order writeToParcel writes them.
    boolean immediate = in.readByte() != 0;
    return new WriteEventCommand(enabled, tag, params, immediate);
  }

  public final Object[] newArray(int size)
  {
    return new WriteEventCommand[size];
  }
}
