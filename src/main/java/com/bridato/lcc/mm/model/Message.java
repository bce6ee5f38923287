package com.bridato.lcc.mm.model;

import com.bridato.lcc.LCCObject;

import java.util.Vector;

/**
 * A text or multimedia message with its attachments.
 */
public class Message extends LCCObject {

    private static final long serialVersionUID = 1L;

    private String address;
    private String body;
    private long date;
    private Vector<Attachment> attachments = new Vector<Attachment>();

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public Vector<Attachment> getAttachments() {
        return attachments;
    }
}
