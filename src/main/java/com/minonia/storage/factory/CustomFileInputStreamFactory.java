package com.minonia.storage.factory;

import com.minonia.storage.io.CustomFileInputStream;

import java.io.File;
import java.io.FileNotFoundException;

import javax.inject.Inject;

/**
 * Opens input streams on files.
 */
public class CustomFileInputStreamFactory {

    @Inject
    public CustomFileInputStreamFactory() {
    }

    public CustomFileInputStream create(File file) throws FileNotFoundException {
        return new CustomFileInputStream(file);
    }
}
