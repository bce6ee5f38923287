package com.minonia.storage.factory;

import java.io.File;

import javax.inject.Inject;

/**
 * Creates File objects, so that the storage code makes none itself.
 */
public class FileFactory {

    @Inject
    public FileFactory() {
    }

    public File create(String path) {
        return new File(path);
    }

    public File create(File parent, String name) {
        return new File(parent, name);
    }

    public File createFile(String path) {
        return create(path);
    }
}
