package com.minonia.storage.factory;

import com.minonia.storage.io.FileOutputStream;

import java.io.File;
import java.io.FileNotFoundException;

import javax.inject.Inject;

/**
 * Opens output streams on files.
 */
public class FileOutputStreamFactory {

    @Inject
    public FileOutputStreamFactory() {
    }

    public FileOutputStream create(File file) throws FileNotFoundException {
        return createFileOutputStream(file, false);
    }

    public FileOutputStream createFileOutputStream(File file, boolean append) throws FileNotFoundException {
        return new FileOutputStream(file, append);
    }
}
