package com.minonia.storage.file;

/**
 * Progress of a transfer: bytes done and bytes in all.
 */
public interface Status {

	void setBytesTransferred(long bytesTransferred);

	long getBytesTransferred();

	void setTotalBytes(long totalBytes);

	long getTotalBytes();
}
