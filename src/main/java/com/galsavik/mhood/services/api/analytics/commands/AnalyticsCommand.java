package com.galsavik.mhood.services.api.analytics.commands;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of every analytics command. Equality and hash here cover only the enabled flag and creation
 * time. The getClass check keeps commands of different types from ever comparing equal.
 */
public abstract class AnalyticsCommand
  implements Parcelable, AnalyticsPersistableCommand
{
  public static final Parcelable.Creator<AnalyticsCommand> CREATOR = new com.galsavik.mhood.services.api.analytics.commands.Creator();
  private boolean enabled;
  private long timestamp;

  /**
   * Leaves timestamp at 0 and enabled false.
   */
  public AnalyticsCommand()
  {
  }

  public AnalyticsCommand(boolean paramBoolean)
  {
    // Creation time in epoch milliseconds.
    this.timestamp = System.currentTimeMillis();
    this.enabled = paramBoolean;
  }

  public int describeContents()
  {
    return 0;
  }

  public final long getTimestamp()
  {
    return this.timestamp;
  }

  public final boolean isEnabled()
  {
    return this.enabled;
  }

  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
  }

  public int hashCode()
  {
    // Worked example: with enabled true this is 31 + 1231 = 1262. The timestamp folds its high and
    // low 32 bits together.
    int i = 31 + (this.enabled ? 1231 : 1237);
    return 31 * i + (int)(this.timestamp ^ this.timestamp >>> 32);
  }

  public boolean equals(Object paramObject)
  {
    boolean bool = true;
    if (this != paramObject)
    {
      if (paramObject == null)
      {
        bool = false;
      }
      else if (getClass() != paramObject.getClass())
      {
        bool = false;
      }
      else
      {
        AnalyticsCommand localAnalyticsCommand = (AnalyticsCommand)paramObject;
        if (this.enabled != localAnalyticsCommand.enabled)
          bool = false;
        else if (this.timestamp != localAnalyticsCommand.timestamp)
          bool = false;
      }
    }
    return bool;
  }
}
