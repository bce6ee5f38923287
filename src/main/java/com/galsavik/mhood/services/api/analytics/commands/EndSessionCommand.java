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
    public final EndSessionCommand createFromParcel(Parcel paramParcel)
    {
      return new EndSessionCommand(paramParcel.readByte() != 0);
    }

    public final EndSessionCommand[] newArray(int paramInt)
    {
      return new EndSessionCommand[paramInt];
    }
  };

  public EndSessionCommand()
  {
  }

  public EndSessionCommand(boolean paramBoolean)
  {
    super(paramBoolean);
  }

  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeByte((byte)(isEnabled() ? 1 : 0));
  }
}
