package com.bridato.lcc.cs.model;

import com.bridato.lcc.LCCObject;

/**
 * A number the service counted, e.g. the unviewed shares.
 */
public class Count extends LCCObject {

    private static final long serialVersionUID = 1L;

    private Integer value;

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
