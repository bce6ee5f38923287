package com.minonia.mct.sdk.interfaces;

import com.minonia.mct.sdk.transfer.ProgressInfo;

/**
 * Told about the extraction of one category of content.
 */
public interface ExtractionProgress {
    void onComplete();

    void onError(Exception exception);

    void onProgress(ProgressInfo progressInfo);
}
