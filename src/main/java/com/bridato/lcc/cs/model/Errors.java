package com.bridato.lcc.cs.model;

import java.util.Vector;

import com.bridato.lcc.LCCObject;

/**
 * The body of an error answer: its entries.
 */
public class Errors extends LCCObject {

    private static final long serialVersionUID = 1L;

    private Vector<Error> errors = new Vector<Error>();

    public Vector<Error> getErrors() {
        return errors;
    }
}
