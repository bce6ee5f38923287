package com.bridato.lcc.cs.model;

import java.util.Vector;

import com.bridato.lcc.LCCObject;

/**
 * A page of a share's resources with its next and previous links.
 */
public class Resources extends LCCObject {

    private static final long serialVersionUID = 1L;

    private Vector<Resource> resources = new Vector<Resource>();
    private Vector<Link> links = new Vector<Link>();

    public Vector<Resource> getResources() {
        return resources;
    }

    public Vector<Link> getLinks() {
        return links;
    }
}
