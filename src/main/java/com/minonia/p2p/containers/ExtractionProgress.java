package com.minonia.p2p.containers;

import java.io.Serializable;

/**
 * Progress of the source's content scan, broadcast to the screens: the key of the part being
 * scanned, how many of its entries are done and how many there are. The no-argument form marks
 * the end of the scan.
 */
public class ExtractionProgress implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String key;
    private final int current;
    private final int count;
    private final boolean complete;

    public ExtractionProgress() {
        this.key = "";
        this.current = 0;
        this.count = 0;
        this.complete = true;
    }

    public ExtractionProgress(String key, int current, int count) {
        this.key = key;
        this.current = current;
        this.count = count;
        this.complete = false;
    }

    public final String getKey() {
        return key;
    }

    public final long getCurrent() {
        return current;
    }

    public final long getCount() {
        return count;
    }

    public final boolean isComplete() {
        return complete;
    }
}
