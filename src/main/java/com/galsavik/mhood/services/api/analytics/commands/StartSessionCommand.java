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
    public final StartSessionCommand createFromParcel(Parcel paramParcel)
    {
      return new StartSessionCommand(paramParcel.readByte() != 0);
    }

    public final StartSessionCommand[] newArray(int paramInt)
    {
      return new StartSessionCommand[paramInt];
    }
  };

  public StartSessionCommand()
  {
  }

  public StartSessionCommand(boolean paramBoolean)
  {
    super(paramBoolean);
  }

  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeByte((byte)(isEnabled() ? 1 : 0));
  }
}
