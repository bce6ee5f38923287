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
    public final WritePageViewCommand createFromParcel(Parcel in)
    {
      boolean enabled = in.readByte() != 0;
      String tag = in.readString();
      int count = in.readInt();
      Map<String, String> params = new HashMap<String, String>(count);
      for (int i = 0; i < count; i++)
        params.put(in.readString(), in.readString());
      return new WritePageViewCommand(enabled, tag, params);
    }

    public final WritePageViewCommand[] newArray(int size)
    {
      return new WritePageViewCommand[size];
    }
  };

  public WritePageViewCommand()
  {
  }

  public WritePageViewCommand(boolean enabled, String tag, Map<String, String> params)
  {
    super(enabled, tag, params);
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
  }
}
