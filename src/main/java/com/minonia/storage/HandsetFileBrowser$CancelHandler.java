package com.minonia.storage;

/**
 * Asked by HandsetFileBrowser before each entry, so that a scan can be stopped.
 */
public interface HandsetFileBrowser$CancelHandler {

    boolean isCancelled();
}
