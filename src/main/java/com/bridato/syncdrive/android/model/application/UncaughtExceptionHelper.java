package com.bridato.syncdrive.android.model.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the stack trace of the last crash until the transfer's data collection has reported it.
 * initialize() puts a recording handler in front of the default one.
 */
@Singleton
public class UncaughtExceptionHelper {

    private static final String KEY = "last_crash_report";
    private final SharedPreferences preferences;

    @Inject
    public UncaughtExceptionHelper(Context context) {
        preferences = context.getSharedPreferences("crash_prefs", Context.MODE_PRIVATE);
    }

    public void initialize() {
        final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                preferences.edit().putString(KEY, Log.getStackTraceString(ex)).commit();
                if (next != null) {
                    next.uncaughtException(thread, ex);
                }
            }
        });
    }

    /** The stack trace of a crash not yet reported, or null. */
    public String getCrashReport() {
        return preferences.getString(KEY, null);
    }

    public void onCrashReported() {
        reset();
    }

    public void reset() {
        preferences.edit().remove(KEY).commit();
    }
}
