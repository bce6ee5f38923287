package com.torsavio.android.wsgModel.contactsCommonObjects;

/**
 * A web page of a contact, with its type.
 */
public class WebPage extends TypedEntry {

    public String getUrl() {
        return value;
    }

    public void setUrl(String url) {
        this.value = url;
    }

    @Override
    protected String mimeType() {
        return "vnd.vcast.cursor.item/website";
    }
}
