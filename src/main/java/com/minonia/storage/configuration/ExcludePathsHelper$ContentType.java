package com.minonia.storage.configuration;

/**
 * The kinds of content that a scan collects, each with folders of its own to leave out.
 */
public enum ExcludePathsHelper$ContentType {
    PICTURES, MUSIC, VIDEOS, DOCUMENTS
}
