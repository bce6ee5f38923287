package com.torsavio.android.sync.glue.dao;

/**
 * A phone account (name and type, both null for the phone's own contacts) that contacts are read
 * from or written to; preverified accounts are taken without a look at the device's accounts, and
 * for those that clear deleted contacts the contacts flagged deleted are purged.
 */
public class AccountToSync {

    private String name;
    private String type;
    private final boolean preverified;
    private final boolean clearDeletedContacts;

    public AccountToSync(String name, String type, boolean preverified, boolean clearDeletedContacts) {
        this.name = name;
        this.type = type;
        this.preverified = preverified;
        this.clearDeletedContacts = clearDeletedContacts;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isPreverified() {
        return preverified;
    }

    public boolean isClearDeletedContacts() {
        return clearDeletedContacts;
    }
}
