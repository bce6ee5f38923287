package com.minonia.storage.io;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The storage library's random access file.
 */
public class RandomAccessFile extends java.io.RandomAccessFile {

    public RandomAccessFile(File file, String mode) throws FileNotFoundException {
        super(file, mode);
    }
}
