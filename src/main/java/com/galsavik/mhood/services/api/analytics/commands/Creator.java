/*
 * Rebuilds an AnalyticsCommand from a parcel by reading a type name and passing the remaining data
 * to the matching subclass CREATOR.
 */
package com.galsavik.mhood.services.api.analytics.commands;

import android.os.Parcel;
import android.os.Parcelable;

public class Creator
  implements Parcelable.Creator<AnalyticsCommand>
{
  public Creator()
  {
  }

  // Reads the command type name first, then hands the rest of the parcel to that command's creator.
  public AnalyticsCommand createFromParcel(Parcel in)
  {
    Object command = null;
    // The type name has to come first in the parcel, and a null name throws NullPointerException
    // at the first comparison.
    String name = in.readString();
    if (name.equals("command_start_session"))
      command = StartSessionCommand.CREATOR.createFromParcel(in);
    else if (name.equals("command_end_session"))
      command = EndSessionCommand.CREATOR.createFromParcel(in);
    else if (name.equals("command_write_event"))
      command = WriteEventCommand.CREATOR.createFromParcel(in);
    else if (name.equals("command_stop_timed_event"))
      command = StopTimedEventCommand.CREATOR.createFromParcel(in);
    else if (name.equals("command_write_exception"))
      command = WriteExceptionCommand.CREATOR.createFromParcel(in);
    else if (name.equals("command_write_page_view"))
      command = WritePageViewCommand.CREATOR.createFromParcel(in);
    // Any name not matched above leaves command null, so null is returned.
    return (AnalyticsCommand)command;
  }

  public AnalyticsCommand[] newArray(int size)
  {
    return null;
  }
}
