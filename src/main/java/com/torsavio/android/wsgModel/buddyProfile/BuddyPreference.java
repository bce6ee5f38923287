package com.torsavio.android.wsgModel.buddyProfile;

/**
 * The account's buddy preferences: whether buddy sync is on and whether its NAB id is hidden.
 */
public class BuddyPreference {
    private String userId;
    private boolean buddySyncEnabled;
    private boolean nabAccountIdHidden;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isBuddySyncEnabled() {
        return buddySyncEnabled;
    }

    public void setBuddySyncEnabled(boolean buddySyncEnabled) {
        this.buddySyncEnabled = buddySyncEnabled;
    }

    public boolean isNabAccountIdHidden() {
        return nabAccountIdHidden;
    }

    public void setNabAccountIdHidden(boolean nabAccountIdHidden) {
        this.nabAccountIdHidden = nabAccountIdHidden;
    }
}
