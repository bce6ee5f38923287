package com.minonia.storage.io;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The storage library's file output stream.
 */
public class FileOutputStream extends java.io.FileOutputStream {

    public FileOutputStream(File file, boolean append) throws FileNotFoundException {
        super(file, append);
    }
}
