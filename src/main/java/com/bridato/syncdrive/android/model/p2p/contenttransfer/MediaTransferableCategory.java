package com.bridato.syncdrive.android.model.p2p.contenttransfer;

/**
 * A media category offered by the source (photos.sync, videos.sync, ...) with the number and
 * size of its files.
 */
public class MediaTransferableCategory {
    private final String name;
    private final int count;
    private final long sizeInBytes;

    public MediaTransferableCategory(String name, int count, long sizeInBytes) {
        this.name = name;
        this.count = count;
        this.sizeInBytes = sizeInBytes;
    }

    public final String getName() {
        return name;
    }

    public final int getCount() {
        return count;
    }

    public final long getSizeInBytes() {
        return sizeInBytes;
    }
}
