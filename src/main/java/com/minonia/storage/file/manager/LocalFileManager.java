/*
 * Declares how content is saved to a local file: saveFile2 writes the stream and returns a path,
 * while pause, resume, cancel and the byte counters let other callers steer and track that
 * transfer.
 */
package com.minonia.storage.file.manager;

import com.minonia.storage.DataStorage.FolderType;
import com.minonia.storage.content.LocalFileContentInfo;
import com.minonia.storage.file.Status;
import com.minonia.storage.listeners.ProgressListener;

import java.io.File;

public interface LocalFileManager {

	int getMode();

	void awaitResume();

	/**
	 * The implementation shown fills files[0] with the target file, so the array needs at least
	 * one slot.
	 */
	String saveFile2(boolean isResumable, Status status,
			LocalFileContentInfo contentInfo, FolderType folderType,
			ProgressListener listener, File[] files, String path);

	int getState();

	void setState(int state);

	long getBytesWritten();

	void setStartOffset(long offset);

	void pause();

	void resume();

	void cancel();

	boolean isPaused();

	boolean isFileComplete(String path, long contentLength);

	boolean fileExists(String filePath);

	String getFilePath();

	Boolean hasEnoughSpace(long space);

	boolean isBelowReserve(long numberOfBytes, long reserve);

	long getTotalBytes();

	long getContentLength();

	void reset();
}
