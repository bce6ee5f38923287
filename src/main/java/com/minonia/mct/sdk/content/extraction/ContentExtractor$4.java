package com.minonia.mct.sdk.content.extraction;

import com.minonia.mct.sdk.content.extraction.messages.MctMessagesUtil$IOProgress;
import com.minonia.p2p.containers.ExtractionProgress;

/**
 * Call log listener. Errors and cancels leave callCount unchanged.
 */
class ContentExtractor$4 implements MctMessagesUtil$IOProgress {
    final ContentExtractor contentExtractor;
    final String filesBroadcastAction;
    final String filesBroadcastIntentName;

    ContentExtractor$4(ContentExtractor contentExtractor, String filesBroadcastAction, String filesBroadcastIntentName) {
        this.contentExtractor = contentExtractor;
        this.filesBroadcastAction = filesBroadcastAction;
        this.filesBroadcastIntentName = filesBroadcastIntentName;
    }

    @Override
    public void onError(Exception exception) {
    }

    @Override
    public void onDone(int totalProcessed) {
    	// Assigns rather than adds, so only the last onDone value is kept.
    	contentExtractor.callCount = totalProcessed;
    }

    @Override
    public void onProgress(int pos, int outOf) {
        contentExtractor.sendProgress(filesBroadcastAction, filesBroadcastIntentName, new ExtractionProgress("call", pos, outOf));
    }

    @Override
    public void onCancel() {
    }
}
