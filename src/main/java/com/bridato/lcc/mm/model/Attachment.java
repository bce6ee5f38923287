package com.bridato.lcc.mm.model;

/**
 * A part of an MMS other than its text: a file at url, with its content type and name.
 */
public class Attachment {
    private String url;
    private String contentType;
    private String name;

    public Attachment(String url, String contentType, String name) {
        this.url = url;
        this.contentType = contentType;
        this.name = name;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getContentType() {
        return contentType;
    }

    public final String getName() {
        return name;
    }
}
