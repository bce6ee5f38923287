package com.minonia.vox.android.coreservicestransfer.transfer.parser.xml;

import org.xml.sax.SAXException;

/**
 * This exception is used to force the parser to stop since we have what we
 * need.
 */
public class SAXStopParsing extends SAXException {

	private static final long serialVersionUID = 1L;

	/**
	 * Thrown from endElement; parse() maps it to PARSING_STOPPED rather than PARSING_ERROR.
	 */
	public SAXStopParsing() {
		super();
	}

}
