package com.bridato.lcc.cs.model;

import java.util.Vector;

import com.bridato.lcc.LCCObject;

/**
 * A list of shares.
 */
public class Shares extends LCCObject {

    private static final long serialVersionUID = 1L;

    private Vector<Share> shares = new Vector<Share>();

    public Vector<Share> getShares() {
        return shares;
    }
}
