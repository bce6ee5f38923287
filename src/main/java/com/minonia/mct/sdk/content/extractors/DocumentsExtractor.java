package com.minonia.mct.sdk.content.extractors;

import com.minonia.mct.sdk.interfaces.ExtractionProgress;
import com.minonia.mct.sdk.transfer.File;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.storage.HandsetFileBrowser;
import com.minonia.storage.HandsetFileBrowser$CancelHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the documents that the file browser finds on the phone's storages.
 */
public class DocumentsExtractor implements HandsetFileBrowser$CancelHandler {
    private final HandsetFileBrowser fileBrowser;

    public DocumentsExtractor(HandsetFileBrowser fileBrowser) {
        this.fileBrowser = fileBrowser;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    public final List<File> extract(ExtractionProgress progress) {
        List<File> files = new ArrayList<File>();
        try {
            List<java.io.File> found = fileBrowser.findFiles(true, this);
            for (java.io.File file : found) {
                files.add(new File(file.getAbsolutePath()));
                progress.onProgress(new ProgressInfo(files.size(), found.size()));
            }
            progress.onComplete();
        } catch (Exception e) {
            progress.onError(e);
        }
        return files;
    }
}
