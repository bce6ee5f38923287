/*
 * Signals a parse failure through an int type, usually one of the constants below. It also carries
 * an int parameter that only the TBufferOverFlow constructor sets, to that buffer's remaining
 * count.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.engine.parser;

public class SyncParserException extends Exception
{
	private static final long serialVersionUID = 1L;
	public static final int ITEM_NOT_SUPPORTED = 2;
	private int _exceptionType;	
	
	/**
	 * Stays 0 unless set from TBufferOverFlow; limit 100 and position 80 give 20.
	 */
	private int _intParameter;;
	
	public static final int QUOTA_EXCEEDED = 1;
	public static final int ID_NOT_FOUND = 3;
	public static final int DATA_BASE_NOT_FOUND = 4;
	public static final int AUTHENTICATION_FAILED = 5;
	public static final int SYSTEM = 6;
	public static final int BUFFER_OVERFLOW = 7;
	public static final int BUFFER_NOT_INITIALIZED = 8;
	public static final int SOURCE_LOC_URI_MISSING =   9;
	public static final int SOURCE_PARENT_LOC_URI_MISSING = 10;
	public static final int ENCODING_MISSING =  11;
    public static final int INVALID_FORMAT = 12;

	/**
	 * Accepts any int unchecked; with no message, getMessage() returns null.
	 */
	public SyncParserException(int exceptionType){
		_exceptionType = exceptionType;
	}
	
	public SyncParserException(int exceptionType, String message){
		super(message);
		_exceptionType = exceptionType;
	}

	/**
	 * The remaining count is not clamped, so a position past the limit gives a negative parameter.
	 */
	public SyncParserException(TBufferOverFlow e) {
		super("Buffer overflow");
		_exceptionType = BUFFER_OVERFLOW;
		_intParameter = e.remaining();		
	}
	
	public int getExceptionType(){
		return _exceptionType;
	}
	
	public int getIntParameter(){return _intParameter;}
}
