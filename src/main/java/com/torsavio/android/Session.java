package com.torsavio.android;

import com.torsavio.dsp.framework.BundleActivator;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.service.prefs.Preferences;
import com.torsavio.dsp.service.prefs.PreferencesService;
import com.torsavio.dsp.service.systeminfo.SystemInfo;

import java.io.IOException;

/**
 * The app-wide session: the preference node "session" (the private file that
 * DataclassesDatabaseHelper reads). As a SystemInfo it answers framework properties from it.
 */
public class Session implements BundleActivator, SystemInfo {

    public static final String PREFERENCES_NAME = "session";
    private BundleContext context;

    @Override
    public void start(BundleContext context) {
        this.context = context;
    }

    @Override
    public void stop(BundleContext context) {
    }

    /** Null when the stored node cannot be read. */
    public Preferences getPreferences() {
        try {
            return ((PreferencesService) context.getService(PreferencesService.class.getName()))
                    .getPreferences(PREFERENCES_NAME);
        } catch (IOException e) {
            return null;
        }
    }

    public Preferences getSettings() {
        return getPreferences();
    }

    @Override
    public String getProperty(String key) {
        Preferences preferences = getPreferences();
        Object value = preferences == null ? null : preferences.get(key);
        return value == null ? null : String.valueOf(value);
    }
}
