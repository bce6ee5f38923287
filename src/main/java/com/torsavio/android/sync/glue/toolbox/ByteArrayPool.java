package com.torsavio.android.sync.glue.toolbox;

/**
 * Byte buffers of one size for the parsers to reuse.
 */
public class ByteArrayPool {
    private final int bufferSize;

    public ByteArrayPool(int bufferSize) {
        this.bufferSize = bufferSize;
    }
}
