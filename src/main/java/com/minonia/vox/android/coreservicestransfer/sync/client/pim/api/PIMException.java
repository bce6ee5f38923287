package com.minonia.vox.android.coreservicestransfer.sync.client.pim.api;

/**
 * Checked exception. The reason codes below run from 0 to 15, and getId names the item involved
 * when one was given.
 */
public class PIMException extends Exception {

    /* Automatically generated. */
    private static final long serialVersionUID = 1L;
    // Constants
    /** Feature not supported. */
    public static final int FEATURE_NOT_SUPPORTED = 0;

    /** General problem. */
    public static final int GENERAL_ERROR = 1;

    /** List closed. */
    public static final int LIST_CLOSED = 2;

    /** List not accessible. */
    public static final int LIST_NOT_ACCESSIBLE = 3;

    /** Max categories exceeded. */
    public static final int MAX_CATEGORIES_EXCEEDED = 4;

    /** Unsupported version. */
    public static final int UNSUPPORTED_VERSION = 5;

    /** Update error. */
    public static final int UPDATE_ERROR = 6;

    /** Database open error. */
    public static final int DATABASE_OPEN_ERROR = 7;

    /** Query out of filter */
    public static final int OUT_OF_FILTER = 8;

    /** Query leave filter. */
    public static final int LEAVE_FILTER = 9;

    /** Query filter is empty. */
    public static final int EMPTY_FAVE = 10;

    /** Query result with no editable items. */
    public static final int NO_EDITABLE_ITEM = 11;

    /** Invalid item. */
    public static final int ITEM_INVALID = 12;

    /** No calendar. */
    public static final int NO_CALENDAR = 13;

    /** Undecided calendar. */
    public static final int UNDECIDED_CALENDAR = 14;

    /** No sync account. */
    public static final int NO_SYNC_ACCOUNT = 15;

    // Instance attributes
    private int _reason;
    /**
     * Stays null unless the three-argument constructor was used.
     */
    private String _id;

    /**
     * Default constructor.
     *
     * @see java.lang.Exception#Exception()
     */
    public PIMException() {
        // Leaves the reason at 0, which equals FEATURE_NOT_SUPPORTED.
        super();
    }

    /**
     * Constructor taking a prose reason for the exception.
     *
     * @param reason The reason for the exception.
     * @see java.lang.Exception#Exception(String)
     */
    public PIMException(String reason) {
        // Leaves the reason at 0, which equals FEATURE_NOT_SUPPORTED.
        super(reason);
    }

    /**
     * Constructor taking a reason for the exception.
     *
     * @param reason The reason for the exception.
     * @param id The reason code.
     * @see java.lang.Exception#Exception(String)
     */
    public PIMException(String reason, int id) {
        super(reason);
        // Here id is the reason code, not the item id that getId returns.
        _reason = id;
    }

    /**
     * Constructor taking a reason for the exception.
     *
     * @param reason The reason for the exception.
     * @param errorCode An error code.
     * @param id An identifier.
     * @see java.lang.Exception#Exception(String)
     */
    public PIMException(String reason, int errorCode, String id) {
        super(reason);
        _reason = errorCode;
        _id = id;
    }

    /**
     * Get the reason code for the exception.
     *
     * @return A reason.
     */
    public int getReason() {
        // Returns 0, the value of FEATURE_NOT_SUPPORTED, when the exception was built without a
        // code. Callers cannot tell those two cases apart.
        return _reason;
    }

    /**
     *
     * @return the id of the item which throws the error
     */

    public String getId() {
        // Null unless the exception was built with the three-argument constructor.
        return _id;
    }

}
