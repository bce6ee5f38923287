/*
 * Event command with an extra immediate flag, which takes part in equality, hashing and the parcel
 * form. The flag is written last, after the map entries.
 */
package com.galsavik.mhood.services.api.analytics.commands;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;
import java.util.Map;

public class WriteEventCommand extends EventCommand
{
  public static final Parcelable.Creator<WriteEventCommand> CREATOR = new WriteEventCommand$1();
  private boolean immediate;

  public WriteEventCommand()
  {
  }

  public WriteEventCommand(boolean enabled, String tag, Map<String, String> params, boolean immediate)
  {
    super(enabled, tag, params);
    this.immediate = immediate;
  }

  public int describeContents()
  {
    return 0;
  }

  public boolean equals(Object obj)
  {
    boolean equal = true;
    if (this != obj)
    {
      // super.equals covers enabled, timestamp and params; the tag plays no part, because
      // TaggedCommand defines no equals.
      if (!super.equals(obj))
      {
        equal = false;
      }
      else if (getClass() != obj.getClass())
      {
        equal = false;
      }
      else
      {
        WriteEventCommand other = (WriteEventCommand)obj;
        if (this.immediate != other.immediate)
          equal = false;
      }
    }
    return equal;
  }

  public int hashCode()
  {
    int i = 31 * super.hashCode();
    // Uses the same 1231/1237 boolean hash as AnalyticsCommand, combined as 31 * parent hash plus
    // this value.
    int j = this.immediate ? 1231 : 1237;
    return j + i;
  }

  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeByte((byte)(isEnabled() ? 1 : 0));
    dest.writeString(getTag());
    Map<String, String> params = getParams();
    dest.writeInt(params.size());
    Iterator<String> keys = params.keySet().iterator();
    while (keys.hasNext())
    {
      String key = keys.next();
      dest.writeString(key);
      dest.writeString(params.get(key));
    }
    // Written last so that WriteEventCommand$1 reads it after the map pairs.
    dest.writeByte((byte)(this.immediate ? 1 : 0));
  }
}
