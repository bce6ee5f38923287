package com.torsavio.syncml.sdk.datacodecs;

import com.torsavio.syncml.sdk.F1Exception;

/**
 * Item data could not be encoded or decoded.
 */
public class ContentCodecException extends F1Exception {
    public ContentCodecException() {
        super("content codec failure");
    }

    public ContentCodecException(String message) {
        super(message);
    }

    public ContentCodecException(String message, Throwable cause) {
        super(message, cause);
    }
}
