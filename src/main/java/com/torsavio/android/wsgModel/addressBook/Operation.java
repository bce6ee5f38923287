package com.torsavio.android.wsgModel.addressBook;

import com.torsavio.android.wsgModel.contactsCommonObjects.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts of one kind of change in an address book page.
 */
public class Operation {
    private final Operations type;
    private final List<Contact> contacts = new ArrayList<Contact>();

    public Operation(Operations type) {
        this.type = type;
    }

    public Operations getType() {
        return type;
    }

    public List<Contact> getContacts() {
        return contacts;
    }
}
