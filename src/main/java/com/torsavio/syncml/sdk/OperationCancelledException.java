package com.torsavio.syncml.sdk;

/**
 * Thrown when an operation stops because its caller asked to cancel it.
 */
public class OperationCancelledException extends F1Exception {
    public OperationCancelledException() {
        super("operation cancelled");
    }
}
