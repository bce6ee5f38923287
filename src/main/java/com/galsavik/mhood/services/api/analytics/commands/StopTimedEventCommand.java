/*
 * Event command with no fields of its own. It writes the enabled flag, the tag and the parameter
 * map in the order StopTimedEventCommand$1 reads them back.
 */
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

  public StopTimedEventCommand(boolean enabled, String tag, Map<String, String> params)
  {
    super(enabled, tag, params);
  }

  public int describeContents()
  {
    return 0;
  }

  public void writeToParcel(Parcel dest, int flags)
  {
    // One byte, 1 when enabled and 0 otherwise.
    dest.writeByte((byte)(isEnabled() ? 1 : 0));
    dest.writeString(getTag());
    Map<String, String> params = getParams();
    // The count goes first so the reader knows how many key and value pairs follow.
    dest.writeInt(params.size());
    Iterator<String> keys = params.keySet().iterator();
    while (keys.hasNext())
    {
      String key = keys.next();
      dest.writeString(key);
      dest.writeString(params.get(key));
    }
  }
}
