package com.bridato.syncdrive.android.model.util;

import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Named app states kept in the preferences: config versions and the login flags.
 */
@Singleton
public class PreferenceManager {

    private final PreferencesEndPoint preferences;

    @Inject
    public PreferenceManager(PreferencesEndPoint preferences) {
        this.preferences = preferences;
    }

    public int getGlobalConfigVersion() {
        return preferences.getInt("global_config_version");
    }

    public void setGlobalConfigVersion(int version) {
        preferences.putInt("global_config_version", version);
    }

    public int getConfigVersion() {
        return preferences.getInt("config_version");
    }

    public void setConfigVersion(int version) {
        preferences.putInt("config_version", version);
    }

    public int getLocalConfigVersion() {
        return getConfigVersion();
    }

    /** Records when the client config was last refreshed. */
    public void onConfigRefreshed() {
        preferences.putLong("config_refreshed_time", System.currentTimeMillis());
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean("logged_in");
    }

    public void setNabAuthStatus(boolean finished) {
        preferences.putBoolean("nab_auth_finished", finished);
    }

    public boolean isNabAuthFinished() {
        return preferences.getBoolean("nab_auth_finished");
    }
}
