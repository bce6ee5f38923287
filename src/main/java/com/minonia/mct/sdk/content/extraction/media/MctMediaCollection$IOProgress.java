package com.minonia.mct.sdk.content.extraction.media;

public abstract interface MctMediaCollection$IOProgress {
	/**
	 * ContentExtractor$1 receives the readable-file count and the filtered count here.
	 */
	void onTallyUpdate(int fileCount, int dirCount);

	void onItemProgress(String s, int i, int i2);
}
