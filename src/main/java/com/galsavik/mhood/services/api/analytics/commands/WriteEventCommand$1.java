package com.galsavik.mhood.services.api.analytics.commands;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

final class WriteEventCommand$1
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    boolean bool1 = paramParcel.readByte() != 0;
    String str = paramParcel.readString();
    int i = paramParcel.readInt();
    // The count from the parcel presizes the map. A repeated key keeps its last value.
    Map<String, String> localHashMap = new HashMap<String, String>(i);
    for (int j = 0; j < i; j++)
      localHashMap.put(paramParcel.readString(), paramParcel.readString());
    // Read only after every pair, matching the writer. The rebuilt command gets a fresh timestamp.
    boolean bool2 = paramParcel.readByte() != 0;
    return new WriteEventCommand(bool1, str, localHashMap, bool2);
  }

  public final Object[] newArray(int paramInt)
  {
    return new WriteEventCommand[paramInt];
  }
}
