package com.torsavio.android.wsgModel;

/**
 * The code and message that end each WSG reply.
 */
public class Status {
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
