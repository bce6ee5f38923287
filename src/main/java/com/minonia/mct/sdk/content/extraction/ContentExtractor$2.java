package com.minonia.mct.sdk.content.extraction;

import com.minonia.mct.sdk.content.extraction.messages.MctMessagesUtil$IOProgress;
import com.minonia.p2p.containers.ExtractionProgress;

/**
 * SMS listener. Its count shares messageCount with MMS, and errors and cancels leave the count
 * unchanged.
 */
class ContentExtractor$2 implements MctMessagesUtil$IOProgress {
    final ContentExtractor contentExtractor;
    final String filesBroadcastAction;
    final String filesBroadcastIntentName;

    ContentExtractor$2(ContentExtractor contentExtractor, String filesBroadcastAction, String filesBroadcastIntentName) {
        this.contentExtractor = contentExtractor;
        this.filesBroadcastAction = filesBroadcastAction;
        this.filesBroadcastIntentName = filesBroadcastIntentName;
    }

    @Override
    public void onError(Exception e) {
    }

    @Override
    public void onDone(int totalProcessed) {
    	// Adds rather than assigns, so SMS and MMS totals accumulate in one counter.
    	contentExtractor.messageCount = contentExtractor.messageCount + totalProcessed;
    }

    @Override
    public void onProgress(int pos, int outOf) {
        contentExtractor.sendProgress(filesBroadcastAction, filesBroadcastIntentName, new ExtractionProgress("sms", pos, outOf));
    }

    @Override
    public void onCancel() {
    }
}
