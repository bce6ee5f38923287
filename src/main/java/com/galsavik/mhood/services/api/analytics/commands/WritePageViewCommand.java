package com.galsavik.mhood.services.api.analytics.commands;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A page view, tagged with the page name. Parcelled like StopTimedEventCommand: enabled byte, tag,
 * entry count, then key/value pairs.
 */
public class WritePageViewCommand extends EventCommand
{
  public static final Parcelable.Creator<WritePageViewCommand> CREATOR = new Parcelable.Creator<WritePageViewCommand>()
  {
    public final WritePageViewCommand createFromParcel(Parcel paramParcel)
    {
      boolean bool = paramParcel.readByte() != 0;
      String str = paramParcel.readString();
      int i = paramParcel.readInt();
      Map<String, String> localHashMap = new HashMap<String, String>(i);
      for (int j = 0; j < i; j++)
        localHashMap.put(paramParcel.readString(), paramParcel.readString());
      return new WritePageViewCommand(bool, str, localHashMap);
    }

    public final WritePageViewCommand[] newArray(int paramInt)
    {
      return new WritePageViewCommand[paramInt];
    }
  };

  public WritePageViewCommand()
  {
  }

  public WritePageViewCommand(boolean paramBoolean, String paramString, Map<String, String> paramMap)
  {
    super(paramBoolean, paramString, paramMap);
  }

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
