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

    /** The user has signed in: marked so, or the login left the account provisioned. */
    public boolean isLoggedIn() {
        return preferences.getBoolean("logged_in") || isProvisioned();
    }

    public void setNabAuthStatus(boolean finished) {
        preferences.putBoolean("nab_auth_finished", finished);
    }

    public boolean isNabAuthFinished() {
        return preferences.getBoolean("nab_auth_finished");
    }

    public String getAccessToken() {
        return preferences.getString("access_token");
    }

    public void setAccessToken(String token) {
        preferences.putString("access_token", token);
    }

    public String getContextToken() {
        return preferences.getString("context_token");
    }

    public void setContextToken(String token) {
        preferences.putString("context_token", token);
    }

    public String getShortLivedToken() {
        return preferences.getString("short_lived_token");
    }

    public void setShortLivedToken(String token) {
        preferences.putString("short_lived_token", token);
    }

    public String getDvUserUid() {
        return preferences.getString("dv_user_uid");
    }

    public void setDvUserUid(String uid) {
        preferences.putString("dv_user_uid", uid);
    }

    public boolean isProvisioned() {
        return preferences.getBoolean("provisioned");
    }

    public void setProvisioned(boolean provisioned) {
        preferences.putBoolean("provisioned", provisioned);
    }

    public void setAuthEnabled(boolean enabled) {
        preferences.putBoolean("auth_enabled", enabled);
    }

    public boolean isAuthSucceededEarlier() {
        return preferences.getBoolean("authenticated_once");
    }

    public void setAuthSucceededEarlier(boolean succeeded) {
        preferences.putBoolean("authenticated_once", succeeded);
    }

    /** True when the user is signed in to the cloud store (a user id is kept). */
    public boolean isLoggedInToCloud() {
        String uid = getDvUserUid();
        return uid != null && uid.length() > 0;
    }

    /** True when the initial backup holds the contacts alone (the only data class chosen). */
    public boolean isContactsOnlyBackup() {
        String selected = preferences.getString("selected_dataclasses");
        return selected != null && selected.contains("contacts.sync") && !selected.contains("photos.sync")
                && !selected.contains("videos.sync") && !selected.contains("music.sync")
                && !selected.contains("document.sync");
    }

    /** The media backup flag (0 none, 1 running, ...), as "backup_status". */
    public void setSyncFlag(int flag) {
        preferences.putInt("backup_status", flag);
    }

    /** The contacts backup flag, as "contacts_backup_status". */
    public void setNabSyncFlag(int flag) {
        preferences.putInt("contacts_backup_status", flag);
    }
}
