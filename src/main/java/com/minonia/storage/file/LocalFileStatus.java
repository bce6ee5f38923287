package com.minonia.storage.file;

/**
 * <p> Local File status.
 * </p>
 */
public class LocalFileStatus implements Status {
	
	/**
	 * Not synchronized; saveFile2 sets both values right before each listener.onProgress call, so
	 * read them inside that callback.
	 */
	private long bytesTransferred = 0;
	private long totalBytes = 0;
	
	/* (non-Javadoc)
	 * @see com.minonia.storage.file.Status#setBytesTransferred(long)
	 */
	@Override
	public void setBytesTransferred(long bytesTransferred) {
		this.bytesTransferred = bytesTransferred;
	}

	/* (non-Javadoc)
	 * @see com.minonia.storage.file.Status#getBytesTransferred()
	 */
	@Override
	public long getBytesTransferred() {
		return bytesTransferred;
	}

	/* (non-Javadoc)
	 * @see com.minonia.storage.file.Status#setTotalBytes(long)
	 */
	@Override
	public void setTotalBytes(long totalBytes) {		
		this.totalBytes = totalBytes;
	}

	/* (non-Javadoc)
	 * @see com.minonia.storage.file.Status#getTotalBytes()
	 */
	@Override
	public long getTotalBytes() {
		return totalBytes;
	}

}
