package com.galsavik.mhood.services.api.analytics.commands;

import android.os.Parcel;
import android.os.Parcelable;

import com.galsavik.mhood.services.api.analytics.JioStackTraceElement;

import java.util.Arrays;

/**
 * Exception report holding a class name, message and stack frames. The tag and enabled flag come
 * from TaggedCommand.
 */
public class WriteExceptionCommand extends TaggedCommand
{
  public static final Parcelable.Creator<WriteExceptionCommand> CREATOR = new WriteExceptionCommand$1();
  private String className;
  private String message;
  private JioStackTraceElement[] stackTrace;

  public WriteExceptionCommand()
  {
  }

  public WriteExceptionCommand(boolean paramBoolean, String paramString1, String paramString2, String paramString3, JioStackTraceElement[] paramArrayOfJioStackTraceElement)
  {
    super(paramBoolean, paramString1);
    this.className = paramString2;
    this.message = paramString3;
    this.stackTrace = paramArrayOfJioStackTraceElement;
  }

  public int describeContents()
  {
    return 0;
  }

  public boolean equals(Object paramObject)
  {
    boolean bool = true;
    if (this != paramObject)
    {
      if (!super.equals(paramObject))
      {
        bool = false;
      }
      else if (getClass() != paramObject.getClass())
      {
        bool = false;
      }
      else
      {
        WriteExceptionCommand localWriteExceptionCommand = (WriteExceptionCommand)paramObject;
        // className and message are compared null-safely: two nulls count as equal, null against a
        // value does not.
        if (this.className == null)
        {
          if (localWriteExceptionCommand.className != null)
            return false;
        }
        else if (!this.className.equals(localWriteExceptionCommand.className))
          return false;
        if (this.message == null)
        {
          if (localWriteExceptionCommand.message != null)
            return false;
        }
        else if (!this.message.equals(localWriteExceptionCommand.message))
          return false;
        // Arrays.equals compares frames element by element, so distinct arrays holding equal
        // frames are equal. Two null arrays are also equal.
        if (!Arrays.equals(this.stackTrace, localWriteExceptionCommand.stackTrace))
          bool = false;
      }
    }
    return bool;
  }

  public int hashCode()
  {
    int i = 31 * super.hashCode();
    int j = this.className == null ? 0 : this.className.hashCode();
    int m = 31 * (j + i);
    int n = this.message == null ? 0 : this.message.hashCode();
    // Arrays.hashCode gives 0 for a null stackTrace, matching the null handling in equals.
    return 31 * (n + m) + Arrays.hashCode(this.stackTrace);
  }

  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    // The creator reads back in exactly this order: enabled, tag, class name, message, frames.
    paramParcel.writeByte((byte)(isEnabled() ? 1 : 0));
    paramParcel.writeString(getTag());
    paramParcel.writeString(this.className);
    paramParcel.writeString(this.message);
    paramParcel.writeArray(this.stackTrace);
  }
}
