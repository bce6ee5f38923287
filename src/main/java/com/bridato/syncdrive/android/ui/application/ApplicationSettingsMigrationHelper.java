package com.bridato.syncdrive.android.ui.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Notes, at each start, the app version that the stored settings were last written by, so that a
 * newer version knows which settings it takes over ("settings_version" in "app_settings").
 */
class ApplicationSettingsMigrationHelper {

    private final Context context;
    private final Log log;

    @Inject
    ApplicationSettingsMigrationHelper(Context context, Log log) {
        this.context = context;
        this.log = log;
    }

    void migrate() {
        SharedPreferences preferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        int stored = preferences.getInt("settings_version", 0);
        int current;
        try {
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (stored != current) {
            log.d("ApplicationSettingsMigrationHelper", "settings of version %d taken over by %d", stored, current);
            preferences.edit().putInt("settings_version", current).commit();
        }
    }
}
