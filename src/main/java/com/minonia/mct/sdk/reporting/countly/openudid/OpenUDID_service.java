/*
 * Android service whose binding hands out a new binder, which serves the stored id.
 */
package com.minonia.mct.sdk.reporting.countly.openudid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OpenUDID_service extends Service
{
  @Override
  public IBinder onBind(Intent intent)
  {
    return new OpenUDID_service$1(this);
  }
}
