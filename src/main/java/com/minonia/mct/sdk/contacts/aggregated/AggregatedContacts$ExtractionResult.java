package com.minonia.mct.sdk.contacts.aggregated;

import java.io.InputStream;

/**
 * On success it holds the stream, the cache file path and the error count. On failure the stream
 * and path are null.
 */
public class AggregatedContacts$ExtractionResult extends Result {
    final AggregatedContacts contacts;
    final InputStream		stream;
    String 					path = null;

    public 					AggregatedContacts$ExtractionResult(AggregatedContacts contacts, InputStream stream,
                                                                int resultCode, String path) {
        super(resultCode);
        this.contacts = contacts;
        this.stream = stream;
        this.path = path;
    }

    /**
     * Code 0 and a null path; only the error tells failure from success.
     */
    public 					AggregatedContacts$ExtractionResult(AggregatedContacts contacts, Exception e) {
        super(0, e);
        this.contacts = contacts;
        this.stream = null;
    }
    
    public final InputStream getStream() {
		return stream;
	}
	
	public final String getPath() {
		return path;
	}
    
}
