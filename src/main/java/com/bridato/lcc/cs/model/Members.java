package com.bridato.lcc.cs.model;

import java.util.Vector;

import com.bridato.lcc.LCCObject;

/**
 * Members added to a share.
 */
public class Members extends LCCObject {

    private static final long serialVersionUID = 1L;

    private Vector<Member> members = new Vector<Member>();

    public Vector<Member> getMembers() {
        return members;
    }
}
