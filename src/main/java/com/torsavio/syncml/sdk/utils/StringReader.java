package com.torsavio.syncml.sdk.utils;

import java.nio.charset.StandardCharsets;

/**
 * Reads text from a string, or from bytes taken one char per byte, so that 8-bit text passes
 * unchanged to the codecs, which decode it byte by byte.
 */
public class StringReader extends java.io.StringReader {
    public StringReader(String text) {
        super(text);
    }

    public StringReader(byte[] data) {
        super(new String(data, StandardCharsets.ISO_8859_1));
    }
}
