package com.torsavio.android.wsgModel.contactsCommonObjects;

import android.content.ContentValues;

/**
 * An email address of a contact, with its type.
 */
public class Email {
    private String address;
    private String type;
    private int index;
    private int preference;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** The data row of the cloud contacts provider. */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("mimetype", "vnd.vcast.cursor.item/email_v2");
        values.put("data1", address);
        if (type != null) {
            values.put("data3", type);
        }
        return values;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** 1 for the preferred entry of its kind, else 0. */    public int getPreference() {
        return preference;
    }

    public void setPreference(int preference) {
        this.preference = preference;
    }
}
