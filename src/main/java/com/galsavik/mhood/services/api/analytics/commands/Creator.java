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
  public AnalyticsCommand createFromParcel(Parcel paramParcel)
  {
    Object localObject = null;
    // Names are matched case-sensitively, so an unmatched name returns null. A null name throws
    // NullPointerException here.
    String str = paramParcel.readString();
    if (str.equals("command_start_session"))
      localObject = StartSessionCommand.CREATOR.createFromParcel(paramParcel);
    else if (str.equals("command_end_session"))
      localObject = EndSessionCommand.CREATOR.createFromParcel(paramParcel);
    else if (str.equals("command_write_event"))
      localObject = WriteEventCommand.CREATOR.createFromParcel(paramParcel);
    else if (str.equals("command_stop_timed_event"))
      localObject = StopTimedEventCommand.CREATOR.createFromParcel(paramParcel);
    else if (str.equals("command_write_exception"))
      localObject = WriteExceptionCommand.CREATOR.createFromParcel(paramParcel);
    else if (str.equals("command_write_page_view"))
      localObject = WritePageViewCommand.CREATOR.createFromParcel(paramParcel);
    // The parcel position is now past the type name, which each branch's creator expects.
    return (AnalyticsCommand)localObject;
  }

  public AnalyticsCommand[] newArray(int paramInt)
  {
    return null;
  }
}
