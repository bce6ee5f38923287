package com.bridato.syncdrive.android.model.util;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * A buffered stream whose buffer can be reused for another source (BufferedBitmapDecoder pools
 * them).
 */
public class BufferedBitmapInputStream extends BufferedInputStream {

    public BufferedBitmapInputStream(InputStream in, int size) {
        super(in, size);
    }

    /** Reads from another source from now on. */
    public synchronized void setStream(InputStream stream) {
        in = stream;
    }

    /** Forgets the buffered bytes of the previous source. */
    public synchronized void resetBuffer() {
        count = 0;
        pos = 0;
        markpos = -1;
        marklimit = 0;
    }
}
