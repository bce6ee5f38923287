package com.minonia.vox.android.coreservicestransfer.sync.client.pim.api;

/**
 * The exception for adding a value to a full field.
 *
 */
public class FieldFullException extends RuntimeException {

    /** Automatically generated. **/
    private static final long serialVersionUID = 1L;

    /**
     * Default constructor.
     */
    public FieldFullException() {
        // Nothing to implement
    }

    /**
     * Constructor taking a prose statement as to why this exception occurred.
     * 
     * @param reason The reason for the exception.
     */
    public FieldFullException(String reason) {
        super(reason);
    }

    /**
     * Constructor taking a field number and a prose statement as to why this exception occurred.
     * 
     * @param reason The reason for the exception.
     * @param field The field number.
     */
    public FieldFullException(String reason, int field) {
        super(reason);
    }

    /**
     * Get the field of the exception.
     * 
     * @return A field.
     */
    public int getField() {
        // Always 0. No constructor stores the field number.
        return 0; // no fields
    }
}
