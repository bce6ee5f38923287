package com.bridato.lcc.cs.model;

import java.util.Vector;

import com.bridato.lcc.LCCObject;

/**
 * A message sent to the members of a share.
 */
public class Notification extends LCCObject {

    private static final long serialVersionUID = 1L;

    private String message;
    private Vector<String> recipients = new Vector<String>();

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Vector<String> getRecipients() {
        return recipients;
    }
}
