package com.bridato.syncdrive.android.model.util.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Follows the battery: it is sufficient for long transfers while charging or above 15%.
 */
@Singleton
public class BatteryState {

    static final int MIN_LEVEL_PERCENT = 15;

    private final Context context;
    private volatile int levelPercent = 100;
    private volatile boolean charging = true;
    private boolean listening;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            update(intent);
        }
    };

    @Inject
    public BatteryState(Context context) {
        this.context = context;
    }

    void update(Intent intent) {
        if (intent == null) {
            return;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level >= 0 && scale > 0) {
            levelPercent = level * 100 / scale;
        }
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    public boolean isSufficient() {
        return charging || levelPercent > MIN_LEVEL_PERCENT;
    }

    public synchronized void startListening() {
        if (!listening) {
            update(context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
            listening = true;
        }
    }

    public synchronized void stopListening() {
        if (listening) {
            context.unregisterReceiver(receiver);
            listening = false;
        }
    }
}
