/*
 * Base for the parcelable analytics commands, holding an enabled flag and a creation timestamp.
 * Equality and hashing are built from those two values, and each subclass extends them with its
 * own fields. The shared CREATOR rebuilds any subclass through Creator.
 */
package com.galsavik.mhood.services.api.analytics.commands;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class AnalyticsCommand
  implements Parcelable, AnalyticsPersistableCommand
{
  /**
   * Parcelable finds this by name, and it dispatches on a leading type name to the subclass
   * creators.
   */
  public static final Parcelable.Creator<AnalyticsCommand> CREATOR = new com.galsavik.mhood.services.api.analytics.commands.Creator();
  private boolean enabled;
  /**
   * Milliseconds since the epoch, and zero when the no-argument constructor is used.
   */
  private long timestamp;

  public AnalyticsCommand()
  {
  }

  public AnalyticsCommand(boolean enabled)
  {
    this.timestamp = System.currentTimeMillis();
    this.enabled = enabled;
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

  public void writeToParcel(Parcel dest, int flags)
  {
  }

  public int hashCode()
  {
    // 1231 and 1237 are the values Boolean.hashCode uses; with enabled true and timestamp 0 the
    // result is 31 * 1262 = 39122.
    int i = 31 + (this.enabled ? 1231 : 1237);
    return 31 * i + (int)(this.timestamp ^ this.timestamp >>> 32);
  }

  public boolean equals(Object obj)
  {
    boolean equal = true;
    if (this != obj)
    {
      if (obj == null)
      {
        equal = false;
      }
      else if (getClass() != obj.getClass())
      {
        equal = false;
      }
      else
      {
        AnalyticsCommand other = (AnalyticsCommand)obj;
        if (this.enabled != other.enabled)
          equal = false;
        else if (this.timestamp != other.timestamp)
          equal = false;
      }
    }
    return equal;
  }
}
