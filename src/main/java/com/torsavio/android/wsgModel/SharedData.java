package com.torsavio.android.wsgModel;

import com.torsavio.android.wsgModel.contactsCommonObjects.Contact;
import com.torsavio.android.wsgModel.groups.Groups;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact or a group that was shared with the user: the group (null for a contact) and the
 * contacts, each with its guid.
 */
public class SharedData {
    private Groups group;
    private final List<Contact> contacts = new ArrayList<Contact>();

    public Groups getGroup() {
        return group;
    }

    public void setGroup(Groups group) {
        this.group = group;
    }

    public List<Contact> getContacts() {
        return contacts;
    }
}
