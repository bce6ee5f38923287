/*
 * Checked exception holding a failure code and a detail text.
 */
package com.minonia.storage.exceptions;

public class LocalFileException extends Exception {

	private String mCode;

	private String mMessage;

	/**
	 * 
	 * @param code
	 * @param message
	 */
	public LocalFileException(String code, String message) {
		mCode = code;
		mMessage = message;
	}

	@Override
	public String getMessage() {
		// Built from the two fields, since the constructor passes nothing to the superclass.
		return "Abnormal situation Code " + mCode + "/ " + mMessage;
	}

}
