package com.minonia.mct.sdk.content.extraction;

import com.minonia.mct.sdk.content.extraction.media.MctMediaCollection$IOProgress;
import com.minonia.p2p.containers.ExtractionProgress;

/**
 * Passes media scan counts into the shared tally and forwards per-file progress as broadcasts.
 */
class ContentExtractor$1 implements MctMediaCollection$IOProgress {
    final ContentExtractor contentExtractor;
    final String filesBroadcastAction;
    final String filesBroadcastIntentName;

    ContentExtractor$1(ContentExtractor contentExtractor, String filesBroadcastAction, String filesBroadcastIntentName) {
        this.contentExtractor = contentExtractor;
        this.filesBroadcastAction = filesBroadcastAction;
        this.filesBroadcastIntentName = filesBroadcastIntentName;
    }

    @Override
    public void onTallyUpdate(int foundCount, int filteredCount) {
    	// The first value is the count of readable files, the second the count of filtered ones.
    	contentExtractor.filesTally.setFoundCount(foundCount);
    	contentExtractor.filesTally.setFilteredCount(filteredCount);
    }

    @Override
    public void onItemProgress(String section, int current, int count) {
    	contentExtractor.sendProgress(filesBroadcastAction, filesBroadcastIntentName, new ExtractionProgress(section, current, count));
    }
}
