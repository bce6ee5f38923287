package com.bridato.syncdrive.android.model.datalayer.api.exceptions;

import android.content.Context;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;

/**
 * Marks the application as crashed, so that the screens relaunch it, and records when, before it
 * hands the exception on to the handler that was installed before.
 */
public class ApplicationUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    public static final String LAST_CRASH_TIME = "last_crash_time";

    private final Thread.UncaughtExceptionHandler previous;
    private final Context context;
    private final PreferencesEndPoint preferences;
    private final ApiConfigManager apiConfigManager;

    public ApplicationUncaughtExceptionHandler(Thread.UncaughtExceptionHandler previous, Context context,
            PreferencesEndPoint preferences, ApiConfigManager apiConfigManager) {
        this.previous = previous;
        this.context = context;
        this.preferences = preferences;
        this.apiConfigManager = apiConfigManager;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            apiConfigManager.setApplicationState(ApplicationState.CRASHED);
            preferences.putLong(LAST_CRASH_TIME, System.currentTimeMillis());
        } finally {
            if (previous != null) {
                previous.uncaughtException(thread, ex);
            }
        }
    }
}
