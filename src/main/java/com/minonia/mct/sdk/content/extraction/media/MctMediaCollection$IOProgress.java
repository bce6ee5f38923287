package com.minonia.mct.sdk.content.extraction.media;

public abstract interface MctMediaCollection$IOProgress {
	/**
	 * ContentExtractor$1 receives the readable-file count and the filtered count here.
	 */
	void onTallyUpdate(int fileCount, int filteredCount);

	void onItemProgress(String section, int filesScanned, int totalFiles);
}
