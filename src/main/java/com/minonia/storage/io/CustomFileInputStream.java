package com.minonia.storage.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * The file input stream that DataStorage hands out; it reads files of any size.
 */
public class CustomFileInputStream extends FileInputStream {

    public CustomFileInputStream(File file) throws FileNotFoundException {
        super(file);
    }
}
