/*
 * Schedules and triggers delayed sync retries, using preference flags to track whether a retry is
 * pending. Every path past the first check needs NeedRetry to be set. A sync event whose result
 * has no RETRY_AFTER_TIME arms an alarm 600000 ms (10 minutes) from now. A network broadcast, when
 * NetworkLostNeedRetry is set, goes through the comma-separated pending accounts, and for each it
 * either broadcasts a retry intent or re-arms the alarm. start must run first, because it supplies
 * the alarm manager and the Android context used by registerAlarm and isNetworkIsOn.
 */
package com.torsavio.android.sync.service.impl.handler;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.torsavio.android.alarm.AlarmEvent;
import com.torsavio.android.alarm.AlarmManager;
import com.torsavio.android.handler.AbstractHandler;
import com.torsavio.android.wsg.Params;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

public class AndroidNetworkNotificationHandler extends AbstractHandler implements Params {
  
  /**
   * Set in start; while null, registerAlarm does nothing.
   */
  private AlarmManager fAlarmManager;
  private Context fAndroidContext;
  
  private static final String LOG_TAG = AndroidNetworkNotificationHandler.class.getSimpleName();
  /**
   * Setting this to false turns handleEventInternal into a no-op for every event.
   */
  private static final boolean IS_DELAYED_RETRY_ENABLED = true;
  
  // Delays between retry attempts, in milliseconds
  private static final int RETRY_ALARM_TIME = 600000;
  /**
   * 120000 ms is 2 minutes, the age the last sync must exceed before performRetryAction treats the
   * delay as done.
   */
  private static final int RETRY_INTERVAL_TIME = 120000;

  public AndroidNetworkNotificationHandler() {
    super(null);
  }

  @Override
  public void handleEventInternal(Event pEvent,
      ServiceReference pReference) {
    if (!IS_DELAYED_RETRY_ENABLED) {
      return;
    }

        // An init event always clears any pending retry; in both cases no further checks run.
        if (!fPreferences.getBoolean("NeedRetry", false)
            || "sp/action/init".equals(pEvent.getTopic())) {
          // No retry is pending, or the client is being initialized
          //
          fPreferences.putBoolean("NeedRetry", false);
          return;
        }

        if ("sp/action/sync".equals(pEvent.getTopic()) ) {

          // A missing result is handled like a missing retry-after time, and the default alarm is
          // anchored at the current time for the event's account.
          if (pEvent.getResult() == null
              || pEvent.getResult().getProperty("RETRY_AFTER_TIME") == null) {
            // No retry-after time was set, so schedule the default
            // retry alarm from now.
            //
            registerAlarm(RETRY_ALARM_TIME, System.currentTimeMillis(),
                (String)pEvent.getProperty("accountName"));
          } else {
            log.logInfo(LOG_TAG, "cfassih: handleEventInternal : retry after time is set");
          }

        }

if(Integer.valueOf(785354678)!=null){}

    // A sync event never matches this topic, so only network broadcasts that get past the
    // NeedRetry check reach the account loop.
    if ("sp/broadcast/network".equals(pEvent.getTopic())) {
      
          if (fPreferences.getBoolean("NetworkLostNeedRetry", false)) {
          	String retryPendingAccountName = null;
          	// Pending accounts are kept as one comma-separated string, with none meaning empty;
          	// for example "a,b" gives a retry attempt for a, then b.
          	retryPendingAccountName = fPreferences.getString("retryPendingAccountName", "none");
          	if (retryPendingAccountName != null && !retryPendingAccountName.equals("none")) {
          	String[] accounts;
              String delimiter = ",";
              accounts = retryPendingAccountName.split(delimiter);
              for(String account : accounts) {
      		  performRetryAction(account);
              }
          	}
          }
     
    }
  }
  
  private void performRetryAction (String accountName) {
    // Example: with a last sync of 1,000,000 and now 1,200,000, 1,200,000 - 120,000 = 1,080,000 >
    // 1,000,000, so the delay is done; a missing last sync reads as 0.
    boolean syncDelayDone = isLastSyncInPast(RETRY_INTERVAL_TIME);
    boolean networkIsOn = isNetworkIsOn();
    
    log.logVerbose(LOG_TAG, "AndroidNetworkNotificationHandler|RETRY: performRetryAction syncDelayDone lastSyncInPast is %b, networkIsOn is  ",
                  syncDelayDone, networkIsOn);
    
    // If the network is on and the delay has passed, the client is notified and the alarm is
    // cleared by passing zero. If only the delay has passed, the alarm is re-armed 10 minutes from
    // now. Otherwise it fires 2 minutes after the last sync.
    if (networkIsOn && syncDelayDone) {
      requestClientRetry(accountName);
      registerAlarm(0, 0, accountName);
    } else if (syncDelayDone) {
      registerAlarm(RETRY_ALARM_TIME, System.currentTimeMillis(), accountName);
    } else {
      registerAlarm(RETRY_INTERVAL_TIME, fPreferences.getLong(
          "SyncHandler/lastSyncTime", System.currentTimeMillis()), accountName);
    }

  }

  private void requestClientRetry(String accountName) {
    
    Intent mIntent = new Intent( "com.torsavio.android.sync.notifications.ACTION_RETRY_PENDING" );
    mIntent.putExtra( "retryEnabled", true );
    mIntent.putExtra( "retryPendingAccountName", accountName );
    
    log.logDebug(LOG_TAG, "AndroidNetworkNotificationHandler|RETRY: network is available, broadcasting Intent " + mIntent);
    
    Context aContext = ((Context)fContext.getService( Context.class.getName()));
    // Only receivers that hold the given permission receive the broadcast.
    aContext.sendBroadcast( mIntent, "com.minonia.android.sync.permission.RECEIVE_NOTIFICATIONS" );

    // Retry state is cleared globally here, and the pending list becomes none after the first
    // account; later accounts in the same broadcast still run from the already split array.
    fPreferences.putBoolean("NeedRetry", false);
    fPreferences.remove("RetryHandler/registeredAlarmTime");
    //Since retries are done, we can remove the accountname from retrypending preferences
    fPreferences.putString("retryPendingAccountName", "none");
  }

  /**
   * pBaseTime plus pRetryTime gives the absolute alarm time; a retry time of zero or less removes
   * the stored time and resets the alarm manager instead.
   */
  private void registerAlarm(long pRetryTime, long pBaseTime, String accountName) {

    if (fAlarmManager != null) {
      // If the retry time is >0 then register an alarm so that the client
      // is eventually notified about the pending retry.
      if (pRetryTime > 0) {
        pBaseTime += pRetryTime;
        // Register an alarm only if it differs from the registered one.
        if (pBaseTime != registeredAlarmTime()) {

          // Clear off any registered alarm.
          fAlarmManager.reset();

          // Store the new alarm time
          fPreferences.putLong("RetryHandler/registeredAlarmTime", pBaseTime);
          AlarmEvent mEvent = new AlarmEvent(pBaseTime, 0L,
              accountName);
          fAlarmManager.start();
        }
      } else {
        fPreferences.remove("RetryHandler/registeredAlarmTime");
        // Clear off any registered alarm.
        fAlarmManager.reset();
      }
    }

  }

  private long registeredAlarmTime() {
    // Zero means no alarm time is stored, which is also what registerAlarm leaves after removing
    // the key.
    return fPreferences.getLong( "RetryHandler/registeredAlarmTime", (long)0 );
  }

  private boolean isLastSyncInPast(long pTimeAgo)
    {
      long mLastSyncTime =  fPreferences.getLong(
          "SyncHandler/lastSyncTime", (long)0);
      return isLastSyncInPast( pTimeAgo, mLastSyncTime );
    }


  private boolean isLastSyncInPast(long pTimeAgo, long pLastSyncTime) {
    long mCurrentTime = System.currentTimeMillis();
    // True only when the last sync is strictly older than pTimeAgo milliseconds.
    return mCurrentTime - pTimeAgo > pLastSyncTime;
  }

  public boolean isNetworkIsOn()
  {
    // Connected mobile data counts as on; otherwise the Wi-Fi network must report connected, and a
    // null NetworkInfo counts as off.
    int state=((TelephonyManager)fAndroidContext.getSystemService(Context.TELEPHONY_SERVICE)).getDataState();
    if (TelephonyManager.DATA_CONNECTED==state)
    {
        return true;
    } else {
        ConnectivityManager connectivityManager = (ConnectivityManager)fAndroidContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return null != networkInfo && networkInfo.isConnected();
    }

  }

  @Override
  public void start( BundleContext pContext ) {
    super.start( pContext );
    fAlarmManager = (AlarmManager)fContext.getService( AlarmManager.class.getName() );
    fAndroidContext = (Context) fContext.getService( Context.class.getName() );
  }
}
