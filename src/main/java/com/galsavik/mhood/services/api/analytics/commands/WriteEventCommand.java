package com.galsavik.mhood.services.api.analytics.commands;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;
import java.util.Map;

public class WriteEventCommand extends EventCommand
{
  public static final Parcelable.Creator<WriteEventCommand> CREATOR = new WriteEventCommand$1();
  /**
   * Extra flag that takes part in equals, hashCode and the parcel.
   */
  private boolean immediate;

  public WriteEventCommand()
  {
  }

  public WriteEventCommand(boolean paramBoolean1, String paramString, Map<String, String> paramMap, boolean paramBoolean2)
  {
    super(paramBoolean1, paramString, paramMap);
    this.immediate = paramBoolean2;
  }

  public int describeContents()
  {
    return 0;
  }

  public boolean equals(Object paramObject)
  {
    boolean bool = true;
    if (this != paramObject)
    {
      if (!super.equals(paramObject))
      {
        bool = false;
      }
      else if (getClass() != paramObject.getClass())
      {
        bool = false;
      }
      else
      {
        // The base classes have already matched enabled, timestamp and params, so only this flag
        // is left.
        WriteEventCommand localWriteEventCommand = (WriteEventCommand)paramObject;
        if (this.immediate != localWriteEventCommand.immediate)
          bool = false;
      }
    }
    return bool;
  }

  public int hashCode()
  {
    int i = 31 * super.hashCode();
    // Same Boolean hash values as the base, mixed in as 31 times the parent hash plus 1231 or
    // 1237.
    int j = this.immediate ? 1231 : 1237;
    return j + i;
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
    // Written after all map pairs, so the creator must read the whole map before this byte.
    paramParcel.writeByte((byte)(this.immediate ? 1 : 0));
  }
}
