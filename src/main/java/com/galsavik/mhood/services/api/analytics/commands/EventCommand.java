/*
 * Tagged command holding a string parameter map. On construction it stamps the map with the
 * creation time under "t" (two-digit year, month, day, 24-hour time and zone) and with the hour of
 * day under "h".
 */
package com.galsavik.mhood.services.api.analytics.commands;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public abstract class EventCommand extends TaggedCommand
{
  private Map<String, String> params;

  @SuppressLint({"SimpleDateFormat"})
  public EventCommand()
  {
  }

  @SuppressLint({"SimpleDateFormat"})
  public EventCommand(boolean enabled, String tag, Map<String, String> params)
  {
    super(enabled, tag);
    // The caller's map is stored, not copied, so the two stamp entries land in that same map and
    // later changes to it show through getParams.
    this.params = params;
    Date created = new Date(getTimestamp());
    // A null map, or one that rejects put, throws here; the exception is swallowed and the map is
    // kept as given.
    try
    {
      this.params.put("t", new SimpleDateFormat("yy-MM-dd HH:mm:ss z").format(created));
      // "H" gives the hour 0 to 23 with no padding, for example 9 at nine in the morning.
      this.params.put("h", new SimpleDateFormat("H").format(created));
      return;
    }
    catch (Exception e)
    {
    }
  }

  public final Map<String, String> getParams()
  {
    return this.params;
  }

  public int hashCode()
  {
    int i = 31 * super.hashCode();
    int j = this.params == null ? 0 : this.params.hashCode();
    return j + i;
  }

  public boolean equals(Object obj)
  {
    boolean equal = true;
    if (this != obj)
    {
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
        EventCommand other = (EventCommand)obj;
        if (this.params == null)
        {
          if (other.params != null)
            equal = false;
        }
        else if (!this.params.equals(other.params))
          equal = false;
      }
    }
    return equal;
  }
}
