/*
 * Parcelable pair of an error code and a message, either of which may be null, sent as part of an
 * error response.
 */
package com.galsavik.mhood.services.api.common;

import android.os.Parcel;
import android.os.Parcelable;

public class JioError
	implements Parcelable
{
	String code;
	String message;
	
	public JioError()
	{
		
	}

	public JioError(Parcel p)
	{
		// Reads the fields in the same order writeToParcel writes them.
		this.code    = JioError.readNullableString(p);
		this.message = JioError.readNullableString(p);
	}

	public static final Parcelable.Creator<JioError> CREATOR = new JioError$1();
	
   
    @Override
    public int describeContents()
    {
        return 0;
    }

      @Override
      public void writeToParcel(Parcel parcel, int flags)
      {
          writeNullableString(parcel, this.code);
          writeNullableString(parcel, this.message);
      }
      
      // A leading int of 1 marks a present string, 0 a null one.
      private static void writeNullableString(Parcel target, String source)
      {
          target.writeInt(source == null ? 0 : 1);
          if (source != null)
              target.writeString(source);
      }
      
      private static String readNullableString(Parcel source)
      {
          String value = null;
          // Any flag other than 1 yields null, and no string is read in that case.
          boolean readed = source.readInt() == 1;
          if(readed)
              value = source.readString();
          return value;
      }
      
      
      @Override
      public String toString()
      {
          // A code of E1 with no message prints as [code=E1, message=null].
          return "[code=" + this.code + ", message=" + this.message + "]";
      }

}
