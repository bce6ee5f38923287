package com.torsavio.syncml.sdk.utils;

import java.io.Reader;

/**
 * A buffered reader of lines that can mark, peek and reset.
 */
public class BufferedReader extends java.io.BufferedReader {
    public BufferedReader(Reader in) {
        super(in);
    }
}
