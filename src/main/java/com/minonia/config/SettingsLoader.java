package com.minonia.config;

import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads a setting that may have been stored in the preferences, falling back to the built-in
 * default.
 */
@Singleton
public class SettingsLoader {

    @Inject
    public SettingsLoader() {
    }

    public static String getValue(SharedPreferences preferences, String key, String defaultValue) {
        if (preferences == null) {
            return defaultValue;
        }
        return preferences.getString(key, defaultValue);
    }
}
