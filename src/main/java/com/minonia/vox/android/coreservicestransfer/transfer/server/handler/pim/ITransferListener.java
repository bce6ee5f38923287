package com.minonia.vox.android.coreservicestransfer.transfer.server.handler.pim;

/**
 * Listener that gets notified about the progress of a transfer.
 */
public interface ITransferListener {

	/**
	 * Is called in case the transfer did started.
	 */
	void onStart();

	/**
	 * Is calling in case a item part of the transfer is received
	 * 
	 * @param currentItem
	 * @param totalItems
	 */
	void onProgress(int currentItem, int totalItems);

	/**
	 * Is called in case the transfer is done
	 */
	void onEnd();
}
