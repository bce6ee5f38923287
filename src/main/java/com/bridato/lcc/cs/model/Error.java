package com.bridato.lcc.cs.model;

import com.bridato.lcc.LCCObject;

/**
 * One error entry of an error answer.
 */
public class Error extends LCCObject {

    private static final long serialVersionUID = 1L;

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
