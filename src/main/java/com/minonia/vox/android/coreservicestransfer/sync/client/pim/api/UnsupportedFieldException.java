package com.minonia.vox.android.coreservicestransfer.sync.client.pim.api;

/**
 * The exception if a field is not supported by the current list.
 *
 */
public class UnsupportedFieldException extends RuntimeException {

    /** Automatically generated. **/
    private static final long serialVersionUID = 1L;

    /**
     * Default constructor.
     */
    public UnsupportedFieldException() {
        // Nothing to implement
    }

    /**
     * Constructor taking a prose statement as to why this exception occurred.
     * 
     * @param a_Reason The reason for the exception.
     */
    public UnsupportedFieldException(String a_Reason) {
        super(a_Reason);
    }

    /**
     * Constructor taking a field number and a prose statement as to why this exception occurred.
     * 
     * @param a_Reason The reason for the exception.
     * @param a_Field The field number.
     */
    public UnsupportedFieldException(String a_Reason, int a_Field) {
        super(a_Reason);
    }

    /**
     * Get the field of the exception.
     * 
     * @return A field.
     */
    public int getField() {
        // Always 0. A field number passed in is not kept and cannot be read back.
        return 0; // no fields
    }
}
