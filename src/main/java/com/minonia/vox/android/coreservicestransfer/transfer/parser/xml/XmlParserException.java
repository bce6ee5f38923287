/*
 * Checked exception that carries one of the type constants along with its cause. parse raises it
 * with PARSING_ERROR or PARSING_STOPPED. getMessage turns a type into text: FILE_NOT_FOUND puts
 * moreInfo into the message, and PARSING_ERROR gives fixed text.
 */
package com.minonia.vox.android.coreservicestransfer.transfer.parser.xml;

public class XmlParserException extends Exception {

	private static final long serialVersionUID = 0;

	// Exception association
	private int _exceptionType;

	// Exception error constants
	public final static int PARSING_ERROR = 3;
	public final static int PARSING_STOPPED = 4;

	public final static int FILE_NOT_FOUND = 2;

	public int getExceptionType() {
		return _exceptionType;
	}

	public XmlParserException(int eType, Throwable e) {
		super(e);
		_exceptionType = eType;
	}

	/**
	 * Builds a readable message for the given error type.
	 */
	public static String getMessage(int type, String moreInfo) {

		StringBuilder s = new StringBuilder(100);
		switch (type) {
		case FILE_NOT_FOUND: {
			s.append("file " + moreInfo + " not found");
			break;
		}
		case PARSING_ERROR: {
			s.append("parsing error");
			break;
		}
		// Any other type, PARSING_STOPPED included, returns moreInfo as given, or "Unknown error"
		// when moreInfo is null.
		default: {
			if (moreInfo != null)
				s.append(moreInfo);
			else
				s.append("Unknown error");
		}
		}
		return s.toString();
	}
}
