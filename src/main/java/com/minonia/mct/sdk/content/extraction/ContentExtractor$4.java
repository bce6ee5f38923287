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
    public void onDone(int i) {
    	// Assigns rather than adds, so only the last onDone value is kept.
    	contentExtractor.callCount = i;
    }

    @Override
    public void onProgress(int i, int i2) {
        contentExtractor.sendProgress(filesBroadcastAction, filesBroadcastIntentName, new ExtractionProgress("call", i, i2));
    }

    @Override
    public void onCancel() {
    }
}
