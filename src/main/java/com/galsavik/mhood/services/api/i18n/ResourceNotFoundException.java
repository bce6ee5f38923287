/*
 * Unchecked exception for a missing resource with the four standard constructors; the fixed
 * serialVersionUID keeps its serialized form stable across builds.
 */
package com.galsavik.mhood.services.api.i18n;

public class ResourceNotFoundException extends RuntimeException {
    private static final long serialVersionUID = -1303054468022416930L;

    public ResourceNotFoundException() {

    }

    public ResourceNotFoundException(String message) {
        super(message);
    }

    public ResourceNotFoundException(Throwable cause) {
        super(cause);
    }

    public ResourceNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
