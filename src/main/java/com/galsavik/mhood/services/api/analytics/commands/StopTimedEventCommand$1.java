/*
 * Parcel creator for StopTimedEventCommand that reads the enabled byte, the tag, an entry count
 * and then that many key and value pairs.
 */
package com.galsavik.mhood.services.api.analytics.commands;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

final class StopTimedEventCommand$1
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
    // The rebuilt command takes a fresh timestamp, and its constructor overwrites any "t" and "h"
    // entries read from the parcel.
    return new StopTimedEventCommand(enabled, tag, params);
  }

  public final Object[] newArray(int size)
  {
    return new StopTimedEventCommand[size];
  }
}
