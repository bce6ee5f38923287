package com.galsavik.mhood.services.api.analytics.commands;

import android.os.Parcel;
import android.os.Parcelable;

import com.galsavik.mhood.services.api.analytics.JioStackTraceElement;

final class WriteExceptionCommand$1
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    boolean bool = paramParcel.readByte() != 0;
    String str1 = paramParcel.readString();
    String str2 = paramParcel.readString();
    String str3 = paramParcel.readString();
    // This class's loader is passed so the frame types written into the array can be resolved
    // while reading.
    Object[] arrayOfObject = paramParcel.readArray(WriteExceptionCommand.class.getClassLoader());
    // readArray returns Object[], so frames are copied into a typed array one by one. An element
    // of another type throws ClassCastException.
    int j = arrayOfObject.length;
    JioStackTraceElement[] arrayOfJioStackTraceElement = new JioStackTraceElement[j];
    for (int i = 0; i < j; i++)
      arrayOfJioStackTraceElement[i] = ((JioStackTraceElement)arrayOfObject[i]);
    return new WriteExceptionCommand(bool, str1, str2, str3, arrayOfJioStackTraceElement);
  }

  public final Object[] newArray(int paramInt)
  {
    return new WriteExceptionCommand[paramInt];
  }
}
