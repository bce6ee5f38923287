package com.galsavik.mhood.services.api.analytics.commands;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Opens an analytics session. Only the enabled flag travels; the rebuilt command gets a fresh
 * timestamp.
 */
public class StartSessionCommand extends AnalyticsCommand
{
  public static final Parcelable.Creator<StartSessionCommand> CREATOR = new Parcelable.Creator<StartSessionCommand>()
  {
    public final StartSessionCommand createFromParcel(Parcel in)
    {
      return new StartSessionCommand(in.readByte() != 0);
    }

    public final StartSessionCommand[] newArray(int size)
    {
      return new StartSessionCommand[size];
    }
  };

  public StartSessionCommand()
  {
  }

  public StartSessionCommand(boolean enabled)
  {
    super(enabled);
  }

  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeByte((byte)(isEnabled() ? 1 : 0));
  }
}
