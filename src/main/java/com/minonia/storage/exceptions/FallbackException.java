package com.minonia.storage.exceptions;

/**
 * A file could not be written on the chosen storage; the caller may fall back to the other one.
 */
public class FallbackException extends Exception {

    public FallbackException() {
        super();
    }
}
