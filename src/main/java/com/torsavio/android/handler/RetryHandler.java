package com.torsavio.android.handler;

import com.torsavio.android.alarm.AlarmManager;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

/**
 * Around a sync: before it, a pending retry alarm is dropped (the sync runs now); after it, a
 * success clears the pending retry, and a sync that failed on the network (result code 5) marks
 * its account for a retry when the network comes back.
 */
public class RetryHandler extends AbstractHandler {

    public static final String STAGE_PRE_SYNC = RetryHandler.class.getName() + "/pre_sync";
    public static final String STAGE_POST_SYNC = RetryHandler.class.getName() + "/post_sync";

    public RetryHandler() {
        super("sp/action/sync/complete");
    }

    @Override
    protected void handleEventInternal(Event event, ServiceReference ref) {
        Event result = event.getResult();
        if (STAGE_PRE_SYNC.equals(ref.getStage())) {
            if (fPreferences.contains("RetryHandler/registeredAlarmTime")) {
                fPreferences.remove("RetryHandler/registeredAlarmTime");
                AlarmManager alarmManager = (AlarmManager) fContext.getService(AlarmManager.class.getName());
                if (alarmManager != null) {
                    alarmManager.reset();
                }
            }
        } else if (result != null && result.getStatus() == 0) {
            fPreferences.putBoolean("NeedRetry", false);
            fPreferences.putBoolean("NetworkLostNeedRetry", false);
        } else if (result != null && Integer.valueOf(5).equals(result.getProperty("resultCode"))) {
            String accountName = (String) event.getProperty("accountName");
            String pending = fPreferences.getString("retryPendingAccountName", "none");
            if ("none".equals(pending)) {
                pending = accountName;
            } else if (!("," + pending + ",").contains("," + accountName + ",")) {
                pending = pending + "," + accountName;
            }
            fPreferences.putString("retryPendingAccountName", pending);
            fPreferences.putBoolean("NetworkLostNeedRetry", true);
            fPreferences.putBoolean("NeedRetry", true);
        }
    }
}
