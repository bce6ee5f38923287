/*
 * Successful response holding a Bundle plus an int type that selects how the Bundle is read. For
 * nonzero types, getResult returns the KEY_RESULT value untyped, while handle casts it to the
 * class that type names before calling handleResult. writeToParcel sends the tag, then the Bundle,
 * then the type.
 */
package com.galsavik.mhood.services.api.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.RemoteViews;

import com.galsavik.mhood.services.api.accounts.account.AccountInfo;
import com.galsavik.mhood.services.api.accounts.profile.ProfileInfo;
import com.galsavik.mhood.services.api.i18n.LocaleInfo;

public class JioSuccessResponse extends JioResponse
{
  public static final Parcelable.Creator<JioSuccessResponse> CREATOR = new JioSuccessResponse$1();
  private Bundle data;
  // Kind of value stored under KEY_RESULT; 0 means the whole bundle is the result.
  private int type;

  public JioSuccessResponse()
  {
    // The default result is the string SUCCESS with type 2, which handle casts to String.
    Bundle bundle = new Bundle(1);
    bundle.putString("KEY_RESULT", "SUCCESS");
    this.data = bundle;
    this.type = 2;
  }

  public JioSuccessResponse(Bundle data, int type)
  {
    this.data = data;
    this.type = type;
  }

  @Override
  public final <T> T getResult()
  {
    Object result;
    if (this.type == 0)
      result = this.data;
    else
    {
      // Setting this class's loader lets the Bundle unparcel application classes such as
      // AccountInfo stored under KEY_RESULT.
      this.data.setClassLoader(JioSuccessResponse.class.getClassLoader());
      result = this.data.get("KEY_RESULT");
    }
    return (T)result;
  }

  @Override
  public final void handle(JioResponseHandler handler)
  {
    Bundle bundle = this.data;
    bundle.setClassLoader(JioSuccessResponse.class.getClassLoader());
    // A type whose cast does not match the stored value throws ClassCastException, and types
    // outside 0 to 15 never call the handler.
    switch (this.type)
    {
    case 0:
      handler.handleResult(bundle);
      break;
    case 1:
      handler.handleResult((RemoteViews)bundle.get("KEY_RESULT"));
      break;
    case 2:
      handler.handleResult((String)bundle.get("KEY_RESULT"));
      break;
    case 3:
      handler.handleResult((Boolean)bundle.get("KEY_RESULT"));
      break;
    case 4:
      handler.handleResult((Integer)bundle.get("KEY_RESULT"));
      break;
    case 5:
      handler.handleResult((Long)bundle.get("KEY_RESULT"));
      break;
    case 6:
      handler.handleResult((Float)bundle.get("KEY_RESULT"));
      break;
    case 7:
      handler.handleResult((Double)bundle.get("KEY_RESULT"));
      break;
    case 8:
      handler.handleResult((AccountInfo)bundle.get("KEY_RESULT"));
      break;
    case 9:
      handler.handleResult((ProfileInfo)bundle.get("KEY_RESULT"));
      break;
    case 10:
      handler.handleResult((LocaleInfo)bundle.get("KEY_RESULT"));
      break;
    case 11:
      handler.handleResult((ProfileInfo[])bundle.get("KEY_RESULT"));
      break;
    case 12:
      handler.handleResult((LocaleInfo[])bundle.get("KEY_RESULT"));
      break;
    case 13:
      // Types 13 to 15 all read a Parcelable ArrayList the same way.
      handler.handleResult(bundle.getParcelableArrayList("KEY_RESULT"));
      break;
    case 14:
      handler.handleResult(bundle.getParcelableArrayList("KEY_RESULT"));
      break;
    case 15:
      handler.handleResult(bundle.getParcelableArrayList("KEY_RESULT"));
      break;
    default:
      break;
    }
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    // The tag goes first for Creator, followed by the Bundle and then the type.
    parcel.writeString("jio_success");
    parcel.writeParcelable(this.data, flags);
    parcel.writeInt(this.type);
  }
}
