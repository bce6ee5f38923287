package com.torsavio.android.wsgModel.contactsCommonObjects;

import android.content.ContentValues;

/**
 * What a contact's email address, instant messaging address and web page have in common: a value
 * with its type, its index among its kind and whether it is the preferred one.
 */
public abstract class TypedEntry {
    protected String value;
    private String type;
    private int index;
    private int preference;

    /** The mime type of its data row in the cloud contacts provider. */
    protected abstract String mimeType();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** The data row of the cloud contacts provider. */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("mimetype", mimeType());
        values.put("data1", value);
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

    /** 1 for the preferred entry of its kind, else 0. */
    public int getPreference() {
        return preference;
    }

    public void setPreference(int preference) {
        this.preference = preference;
    }
}
