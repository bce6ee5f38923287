package com.galsavik.mhood.services.api.analytics.commands;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

final class StopTimedEventCommand$1
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    boolean bool = paramParcel.readByte() != 0;
    String str = paramParcel.readString();
    int i = paramParcel.readInt();
    // The count only presizes the map, and a repeated key keeps its last value. The rebuilt
    // command gets a fresh timestamp and new "t"/"h" entries.
    Map<String, String> localHashMap = new HashMap<String, String>(i);
    for (int j = 0; j < i; j++)
      localHashMap.put(paramParcel.readString(), paramParcel.readString());
    return new StopTimedEventCommand(bool, str, localHashMap);
  }

  public final Object[] newArray(int paramInt)
  {
    return new StopTimedEventCommand[paramInt];
  }
}
