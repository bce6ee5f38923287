/*
 * Parcel creator for WriteExceptionCommand. It reads the enabled byte, tag, class name and
 * message, then an untyped array that it copies into a JioStackTraceElement array.
 */
package com.galsavik.mhood.services.api.analytics.commands;

import android.os.Parcel;
import android.os.Parcelable;

import com.galsavik.mhood.services.api.analytics.JioStackTraceElement;

final class WriteExceptionCommand$1
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel in)
  {
    boolean enabled = in.readByte() != 0;
    String tag = in.readString();
    String className = in.readString();
    String message = in.readString();
    // The command class's loader is passed so the element classes can be resolved; any element
    // that is not a JioStackTraceElement makes the cast below throw ClassCastException.
    Object[] items = in.readArray(WriteExceptionCommand.class.getClassLoader());
    int count = items.length;
    JioStackTraceElement[] stackTrace = new JioStackTraceElement[count];
    for (int i = 0; i < count; i++)
      stackTrace[i] = ((JioStackTraceElement)items[i]);
    return new WriteExceptionCommand(enabled, tag, className, message, stackTrace);
  }

  public final Object[] newArray(int size)
  {
    return new WriteExceptionCommand[size];
  }
}
