package com.minonia.mct.sdk.content.extraction.exceptions;

/**
 * A message store could not be read or written.
 */
public class MessageException extends Exception {
    public MessageException() {
        super();
    }

    public MessageException(Throwable cause) {
        super(cause);
    }
}
