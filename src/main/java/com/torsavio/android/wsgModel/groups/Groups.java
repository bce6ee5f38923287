package com.torsavio.android.wsgModel.groups;

/**
 * A group a contact belongs to.
 */
public class Groups {
    private String groupId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
