package com.minonia.p2p.containers;

import java.util.HashMap;

/** A contact the source exported: its id, name parts, display name, phones and e-mails by type label. */
public class Contact {
    private final String id;
    private final String firstName;
    private final String middleName;
    private final String lastName;
    private final String displayName;
    private final HashMap<String, String> phones;
    private final HashMap<String, String> emails;

    public Contact(String id, String firstName, String middleName, String lastName, String displayName,
                   HashMap<String, String> phones, HashMap<String, String> emails) {
        this.id = id;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.displayName = displayName;
        this.phones = phones;
        this.emails = emails;
    }
}
