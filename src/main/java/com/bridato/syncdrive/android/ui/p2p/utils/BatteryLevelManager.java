package com.bridato.syncdrive.android.ui.p2p.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningResultActivity;

/**
 * Warns the user when the battery is below the level a transfer needs and the phone is not
 * charging.
 */
public class BatteryLevelManager {
    private final Context context;
    private final int minLevel;

    public BatteryLevelManager(Context context, int minLevel) {
        this.context = context;
        this.minLevel = minLevel;
    }

    /** The battery level in percent, or -1 when unknown. */
    public final int getBatteryLevel() {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    private boolean isCharging() {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    /** Shows the warning with this title and message when the level is too low; true then. */
    public final boolean checkBatteryLevel(String title, String message) {
        int level = getBatteryLevel();
        if (level < 0 || level >= minLevel || isCharging()) {
            return false;
        }
        Intent warning = new Intent(context, WarningResultActivity.class);
        warning.putExtra("TITLE_FULL", title);
        warning.putExtra("BODY_FULL", message);
        warning.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(warning);
        return true;
    }
}
