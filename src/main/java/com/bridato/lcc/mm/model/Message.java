package com.bridato.lcc.mm.model;

import java.util.Vector;

/**
 * One SMS, MMS or call-log entry: its parties, text, time, box (or call type) and attachments.
 */
public class Message {
    private String id;
    private String address;
    private String body;
    private String subject;
    private long date;
    private long duration;
    private int box;
    private boolean read;
    private Vector<Attachment> attachments = new Vector<Attachment>();

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    /** The other party's number; for an MMS, all its numbers separated by commas. */
    public final String getAddress() {
        return address;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final String getBody() {
        return body;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final String getSubject() {
        return subject;
    }

    public final void setSubject(String subject) {
        this.subject = subject;
    }

    /** Milliseconds since the epoch. */
    public final long getDate() {
        return date;
    }

    public final void setDate(long date) {
        this.date = date;
    }

    /** Seconds that a call lasted. */
    public final long getDuration() {
        return duration;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    /** The box of a message (inbox, sent, ...) or the type of a call (incoming, outgoing, ...). */
    public final int getBox() {
        return box;
    }

    public final void setBox(int box) {
        this.box = box;
    }

    public final boolean isRead() {
        return read;
    }

    public final void setRead(boolean read) {
        this.read = read;
    }

    public final Vector<Attachment> getAttachments() {
        return attachments;
    }
}
