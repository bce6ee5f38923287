package com.minonia.storage.factory;

import com.minonia.storage.io.RandomAccessFile;

import java.io.File;
import java.io.FileNotFoundException;

import javax.inject.Inject;

/**
 * Opens random access files.
 */
public class RandomAccessFileFactory {

    @Inject
    public RandomAccessFileFactory() {
    }

    public RandomAccessFile createRandomAccessFile(File file, String mode) throws FileNotFoundException {
        return new RandomAccessFile(file, mode);
    }
}
