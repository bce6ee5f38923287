package com.bridato.lcc.mm.model;

import com.bridato.lcc.LCCObject;

/**
 * A part of a multimedia message: its content type and where its data lies.
 */
public class Attachment extends LCCObject {

    private static final long serialVersionUID = 1L;

    private String contentType;
    private String url;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
