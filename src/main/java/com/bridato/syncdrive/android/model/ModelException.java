package com.bridato.syncdrive.android.model;

/**
 * Error of the model layer. The code is an error key such as "err_io", or an HTTP status as text.
 */
public class ModelException extends Exception {

    private final String code;

    public ModelException(String code) {
        this(code, code);
    }

    public ModelException(String code, String message) {
        super(message);
        this.code = code;
    }

    public ModelException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public ModelException(int code) {
        this(String.valueOf(code));
    }

    public ModelException(int code, String message) {
        this(String.valueOf(code), message);
    }

    public String getCode() {
        return code;
    }
}
