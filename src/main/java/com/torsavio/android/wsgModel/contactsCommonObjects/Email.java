package com.torsavio.android.wsgModel.contactsCommonObjects;

/**
 * An email address of a contact, with its type.
 */
public class Email extends TypedEntry {

    public String getAddress() {
        return value;
    }

    public void setAddress(String address) {
        this.value = address;
    }

    @Override
    protected String mimeType() {
        return "vnd.vcast.cursor.item/email_v2";
    }
}
