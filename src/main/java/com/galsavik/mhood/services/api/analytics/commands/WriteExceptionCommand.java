/*
 * Tagged command that describes an exception by class name, message and stack trace elements.
 * Equality and hashing cover those three fields on top of the enabled flag and timestamp.
 * writeToParcel emits them in the order WriteExceptionCommand$1 reads them.
 */
package com.galsavik.mhood.services.api.analytics.commands;

import android.os.Parcel;
import android.os.Parcelable;

import com.galsavik.mhood.services.api.analytics.JioStackTraceElement;

import java.util.Arrays;

public class WriteExceptionCommand extends TaggedCommand
{
  public static final Parcelable.Creator<WriteExceptionCommand> CREATOR = new WriteExceptionCommand$1();
  private String className;
  private String message;
  /**
   * Stored as passed, so the caller's array is shared with this command.
   */
  private JioStackTraceElement[] stackTrace;

  public WriteExceptionCommand()
  {
  }

  public WriteExceptionCommand(boolean enabled, String tag, String className, String message, JioStackTraceElement[] stackTrace)
  {
    super(enabled, tag);
    this.className = className;
    this.message = message;
    this.stackTrace = stackTrace;
  }

  public int describeContents()
  {
    return 0;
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
        WriteExceptionCommand other = (WriteExceptionCommand)obj;
        // A null class name or message matches only another null; a mismatch in either returns
        // false at once, before the stack traces are compared.
        if (this.className == null)
        {
          if (other.className != null)
            return false;
        }
        else if (!this.className.equals(other.className))
          return false;
        if (this.message == null)
        {
          if (other.message != null)
            return false;
        }
        else if (!this.message.equals(other.message))
          return false;
        // Arrays.equals compares element by element with equals, and two null arrays count as
        // equal.
        if (!Arrays.equals(this.stackTrace, other.stackTrace))
          equal = false;
      }
    }
    return equal;
  }

  public int hashCode()
  {
    // Each field is folded in as 31 * running value + field hash, with null strings hashing to 0
    // and Arrays.hashCode giving 0 for a null array; with parent hash h and all three fields null,
    // the result is 29791 * h.
    int i = 31 * super.hashCode();
    int j = this.className == null ? 0 : this.className.hashCode();
    int m = 31 * (j + i);
    int n = this.message == null ? 0 : this.message.hashCode();
    return 31 * (n + m) + Arrays.hashCode(this.stackTrace);
  }

  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeByte((byte)(isEnabled() ? 1 : 0));
    dest.writeString(getTag());
    dest.writeString(this.className);
    dest.writeString(this.message);
    // Last field written, read back through readArray in WriteExceptionCommand$1.
    dest.writeArray(this.stackTrace);
  }
}
