package com.minonia.storage.content;

import java.io.InputStream;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * <p> This class holds information about the content of a external
 * file that is to be stored at the handset.
 * </p>
 */
public class LocalFileContentInfo {

	/**
	 * Name passed to dataStorage.generateFile2 when saveFile2 picks the target file.
	 */
	private String fileName;

	private boolean resumable = false;

	private long contentLength;

	/**
	 * saveFile2 reads this until end of stream and closes it quietly when done.
	 */
	private InputStream stream;

	/**
	 * May be null; saveFile2 aborts it on the way out unless it is null or already aborted.
	 */
	private HttpRequestBase request = null;

	/**
	 * Creates the content information.
	 */
	public LocalFileContentInfo(String fileName, long contentLength,
			boolean resumable, InputStream stream, HttpRequestBase request) {
		this.fileName = fileName;
		this.contentLength = contentLength;
		this.resumable = resumable;
		this.stream = stream;
		this.request = request;
	}

	public final String getFileName() {
		return fileName;
	}

	public final boolean isResumable() {
		return resumable;
	}

	public final long getContentLength() {
		return contentLength;
	}

	public final InputStream getStream() {
		return stream;
	}

	public final HttpRequestBase getRequest() {
		return request;
	}

}
