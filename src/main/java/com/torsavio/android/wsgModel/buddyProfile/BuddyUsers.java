package com.torsavio.android.wsgModel.buddyProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * The buddies of an account as the WSG lists them.
 */
public class BuddyUsers {
    private String userId;
    private int itemCount;
    private final List<BuddyUser> users = new ArrayList<BuddyUser>();

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void addBuddyUser(BuddyUser user) {
        users.add(user);
    }

    public List<BuddyUser> getUsers() {
        return users;
    }
}
