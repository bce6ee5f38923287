package com.minonia.storage.exceptions;

/**
 * No storage could take the file, neither the chosen one nor the one it fell back to.
 */
public class NoSpaceLeftException extends RuntimeException {

    public NoSpaceLeftException() {
        super();
    }
}
