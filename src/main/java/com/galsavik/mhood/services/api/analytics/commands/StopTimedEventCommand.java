package com.galsavik.mhood.services.api.analytics.commands;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;
import java.util.Map;

public class StopTimedEventCommand extends EventCommand
{
  public static final Parcelable.Creator<StopTimedEventCommand> CREATOR = new StopTimedEventCommand$1();

  public StopTimedEventCommand()
  {
  }

  public StopTimedEventCommand(boolean paramBoolean, String paramString, Map<String, String> paramMap)
  {
    super(paramBoolean, paramString, paramMap);
  }

  public int describeContents()
  {
    return 0;
  }

  /**
   * The creator reads these back in exactly this order: enabled byte, tag, entry count, then
   * key/value pairs. Change both together. A null params map throws at size().
   */
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeByte((byte)(isEnabled() ? 1 : 0));
    paramParcel.writeString(getTag());
    Map<String, String> localMap = getParams();
    paramParcel.writeInt(localMap.size());
    Iterator<String> localIterator = localMap.keySet().iterator();
    while (localIterator.hasNext())
    {
      String str = localIterator.next();
      paramParcel.writeString(str);
      paramParcel.writeString(localMap.get(str));
    }
  }
}
