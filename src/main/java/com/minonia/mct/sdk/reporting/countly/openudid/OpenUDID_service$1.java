/*
 * Binder that answers every transaction by reading an int from the request and writing it back,
 * then writing the id saved under "openudid" in the private "openudid_prefs" preferences, or null
 * when none is stored.
 */
package com.minonia.mct.sdk.reporting.countly.openudid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Parcel;

class OpenUDID_service$1
  extends Binder
{
  final OpenUDID_service service;
  
  OpenUDID_service$1(OpenUDID_service service)
  {
    this.service = service;
  }
  
  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
  {
    SharedPreferences preferences = this.service.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
    // Echo the request token, then answer with the stored id
    reply.writeInt(data.readInt());
    // The preferences are re-read on each call, so a newly saved id is returned without rebinding;
    // the method always reports the transaction as handled.
    reply.writeString(preferences.getString("openudid", null));
    return true;
  }
}
