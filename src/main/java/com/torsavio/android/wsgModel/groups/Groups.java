package com.torsavio.android.wsgModel.groups;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of an address book: its id, its name, the address book it is in and the ids of its
 * contacts.
 */
public class Groups {
    private String groupId;
    private String guid;
    private String name;
    private String accountName;
    private final List<String> contactIds = new ArrayList<String>();

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /** The group's id across accounts, by which it is shared. */
    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public List<String> getContactIds() {
        return contactIds;
    }
}
