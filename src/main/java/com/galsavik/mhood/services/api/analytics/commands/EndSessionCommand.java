package com.galsavik.mhood.services.api.analytics.commands;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Closes an analytics session. Only the enabled flag travels; the rebuilt command gets a fresh
 * timestamp.
 */
public class EndSessionCommand extends AnalyticsCommand
{
  public static final Parcelable.Creator<EndSessionCommand> CREATOR = new Parcelable.Creator<EndSessionCommand>()
  {
    public final EndSessionCommand createFromParcel(Parcel in)
    {
      return new EndSessionCommand(in.readByte() != 0);
    }

    public final EndSessionCommand[] newArray(int size)
    {
      return new EndSessionCommand[size];
    }
  };

  public EndSessionCommand()
  {
  }

  public EndSessionCommand(boolean enabled)
  {
    super(enabled);
  }

  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeByte((byte)(isEnabled() ? 1 : 0));
  }
}
