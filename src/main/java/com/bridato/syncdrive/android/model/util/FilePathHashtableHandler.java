package com.bridato.syncdrive.android.model.util;

import javax.inject.Inject;

/**
 * Keeps file paths in a hashtable.
 */
public class FilePathHashtableHandler {
    @Inject
    public FilePathHashtableHandler() {
    }
}
