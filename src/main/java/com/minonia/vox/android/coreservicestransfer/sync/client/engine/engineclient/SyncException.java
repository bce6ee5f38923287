package com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient;

import java.io.IOException;

/**
 * SyncException throws exceptions for synchronized application.
 */
public class SyncException extends IOException {
    /**
     * Values for nExceptionType. 16 is not assigned, so the codes run 1 to 15 and 17 to 26.
     */
    public static final int SECURITY_ERROR = 1;
    public static final int LOGIN_MISSING = 2;
    public static final int PWD_MISSING = 3;
    public static final int URL_MISSING = 4;

    public static final int DATABASE_OPEN_ERROR = 5;
    public static final int LIST_IDS_ERROR = 6;
    public static final int DATABASE_NOT_FOUND = 7;
    public static final int DATABASE_CLOSE_ERROR = 8;

    public static final int ITEM_INVALID = 9;
    public static final int ITEM_PARSING_ERROR = 10;
    public static final int ITEM_NOT_FOUND = 11;

    public static final int ITEM_ACCESS_ERROR = 12;
    public static final int ITEM_ALREADY_EXISTS = 13;
    public static final int ITEM_CREATION_ERROR = 14;
    public static final int SYNC_RESULTS_ERROR = 15;

    public static final int NO_RESPONSE = 17;
    public static final int DATABASE_FULL_ERROR = 18;

    public static final int ITEM_INVALID_SIZE = 19;
    public static final int BAD_FORMAT = 20;

    public static final int ITEM_LEAVE_FILTER = 21;
    public static final int CONNECTOR_NOT_FOUND = 22;
    public static final int CALENDAR_NOT_SELECTED = 23;
    public static final int CALENDAR_NOT_AVAILABLE = 24;
    public static final int MEDIA_STORAGE_ACCESS_ERROR = 25;

    public static final int RESUME_DATA_CORRUPTED = 26;

    /**
     * IOException is Serializable, so changing this id breaks deserializing instances written with
     * the old one.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Private members.
     */
    private int _exceptionType;
    /**
     * The type-only constructor leaves this at 0. Constructors that take details but no status
     * code set it to -1.
     */
    private int _nStatusCode;
    /**
     * Empty string unless the four-argument constructor supplies a value, which may itself be
     * null.
     */
    private String _errorContent;
    /**
     * Set only by the constructor that takes details and an id. Null otherwise.
     */
    private String _id;

    /**
     * Instantiates a new Sync exception using syncOp exception type.
     *
     * @param nExceptionType synchronization exception type
     */
    public SyncException(final int nExceptionType) {
        // No message reaches super here, so getMessage returns null.
        _exceptionType = nExceptionType;
        _errorContent = new String();
    }

    /**
     * Instantiates a new Sync exception using syncOp exception type and status code.
     *
     * @param nExceptionType synchronization exception type
     * @param nStatusCode    error return code
     */
    public SyncException(final int nExceptionType, final int nStatusCode) {
        // This one also passes no message to super, so getMessage returns null.
        _exceptionType = nExceptionType;
        _nStatusCode = nStatusCode;
        _errorContent = new String();
    }

    /**
     * Instantiates a new Sync exception using syncOp exception type and description.
     *
     * @param nExceptionType synchronization exception type
     * @param strDetails     exception text details
     */
    public SyncException(final int nExceptionType, final String strDetails) {
        super(strDetails);
        _exceptionType = nExceptionType;
        _nStatusCode = -1;
        _errorContent = new String();
    }

    /**
     * Instantiates a new Sync exception using syncOp exception type, status code and description.
     *
     * @param nExceptionType synchronization exception type
     * @param nStatusCode    error return code
     * @param strDetails     exception text details
     */
    public SyncException(final int nExceptionType, final int nStatusCode, final String strDetails) {
        super(strDetails);
        _exceptionType = nExceptionType;
        _nStatusCode = nStatusCode;
        _errorContent = new String();
    }

    /**
     * Instantiates a new Sync exception using syncOp exception type, status code, description and error content.
     *
     * @param nExceptionType synchronization exception type
     * @param nStatusCode    error return code
     * @param strDetails     exception text details
     * @param errorContent   error content
     */
    public SyncException(final int nExceptionType, final int nStatusCode, final String strDetails, final String errorContent) {
        super(strDetails);
        _exceptionType = nExceptionType;
        _nStatusCode = nStatusCode;
        // Stored as given, so only instances built by this constructor can make getErrorContent
        // return null.
        _errorContent = errorContent;
    }

    /**
     * Instantiates a new Sync exception using syncOp exception type, description, and id.
     *
     * @param nExceptionType synchronization exception type
     * @param strDetails     exception text details
     * @param id the id
     */
    public SyncException(final int nExceptionType, final String strDetails, final String id) {
        super(strDetails);
        _exceptionType = nExceptionType;
        _nStatusCode = -1;
        _errorContent = new String();
        _id = id;
    }

    /**
     * @return exception type
     */
    public int getExceptionType() {
        return _exceptionType;
    }

    /**
     * @return status code (error return code)
     */
    public int getStatusCode() {
        return _nStatusCode;
    }

    /**
     * @return error contents
     */
    public String getErrorContent() {
        return _errorContent;
    }

    public String getId() {
        return _id;
    }
}
