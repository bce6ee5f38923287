package com.minonia.mct.sdk.content.extraction.media;

import com.minonia.storage.HandsetFileBrowser$CancelHandler;

/**
 * Cancel handler given to the file browser during the document scan. It always answers false.
 */
class MctMediaCollection$1 implements HandsetFileBrowser$CancelHandler {
    final MctMediaCollection mediaCollection;

    MctMediaCollection$1(MctMediaCollection mediaCollection) {
        this.mediaCollection = mediaCollection;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }
}
