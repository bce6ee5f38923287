package com.bridato.lcc.cs.model;

import com.bridato.lcc.LCCObject;

/**
 * The token that opens one share.
 */
public class ShareAuth extends LCCObject {

    private static final long serialVersionUID = 1L;

    private String token;
    private long expires;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }
}
