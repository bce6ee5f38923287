package com.bridato.syncdrive.android.model.gui.sendview;

import java.util.ArrayList;
import java.util.List;

/**
 * A recipient picked from the phone's own address book: its lookup key and all its phone
 * numbers and e-mail addresses, one of which becomes the address of the share.
 */
public class NativeContactData extends ContactData {
    private static final long serialVersionUID = 1L;

    private String lookupKey;
    private List<String> phoneNumbers = new ArrayList<String>();
    private List<String> emails = new ArrayList<String>();

    public String getLookupKey() {
        return lookupKey;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public List<String> getEmails() {
        return emails;
    }
}
