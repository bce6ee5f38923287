package com.torsavio.android.alarm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.torsavio.android.Session;
import com.torsavio.dsp.framework.BundleActivator;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.service.prefs.Preferences;

/**
 * The retry alarm over Android's AlarmManager. start() sets the alarm at the time kept in the
 * session (RetryHandler/registeredAlarmTime); when it goes off, the sync service is started with
 * the action sp/action/sync, so the sync runs again. reset() and stop() take the alarm off.
 */
public class AndroidAlarmManager extends ScheduleAlarmManager implements BundleActivator {

    public static final String ALARM_ACTION = "sp/action/sync";
    private BundleContext fContext;

    @Override
    public void start(BundleContext context) {
        fContext = context;
    }

    @Override
    public void stop(BundleContext context) {
    }

    @Override
    public void start() {
        Preferences prefs = ((Session) fContext.getService(Session.class.getName())).getPreferences();
        if (prefs == null) {
            return;
        }
        long time = prefs.getLong("RetryHandler/registeredAlarmTime", 0L);
        if (time > 0) {
            systemAlarmManager().set(android.app.AlarmManager.RTC_WAKEUP, time, operation());
        }
    }

    @Override
    public void reset() {
        systemAlarmManager().cancel(operation());
    }

    @Override
    public void stop() {
        reset();
    }

    private android.app.AlarmManager systemAlarmManager() {
        return (android.app.AlarmManager) androidContext().getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent operation() {
        Context context = androidContext();
        Intent intent = new Intent(context.getPackageName() + ".sync.rpc.ISyncManager").setPackage(context.getPackageName())
                .putExtra("action", ALARM_ACTION);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private Context androidContext() {
        return (Context) fContext.getService(Context.class.getName());
    }
}
