package com.bridato.lcc.cs.model;

import com.bridato.lcc.LCCObject;

/**
 * A link of a listing page: rel (next, previous) and href.
 */
public class Link extends LCCObject {

    private static final long serialVersionUID = 1L;

    private String rel;
    private String href;

    public String getRel() {
        return rel;
    }

    public void setRel(String rel) {
        this.rel = rel;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }
}
