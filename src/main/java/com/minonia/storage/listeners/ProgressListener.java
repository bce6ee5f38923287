package com.minonia.storage.listeners;

import com.minonia.storage.file.Status;

/**
 * Told of the progress of a save.
 */
public interface ProgressListener {

	void onProgress(Status status);
}
