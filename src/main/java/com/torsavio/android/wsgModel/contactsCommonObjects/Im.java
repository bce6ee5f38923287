package com.torsavio.android.wsgModel.contactsCommonObjects;

/**
 * An instant messaging address of a contact, with its type (the service).
 */
public class Im extends TypedEntry {

    public String getAddress() {
        return value;
    }

    public void setAddress(String address) {
        this.value = address;
    }

    @Override
    protected String mimeType() {
        return "vnd.vcast.cursor.item/im";
    }
}
