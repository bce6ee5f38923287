package com.minonia.p2p.callbacks;

/** The source's exported contacts: how many were exported, how many could not be, and the file. */
public class GetContactsInfo {
    private final int count;
    private final int unavailableCount;
    private final String path;

    public GetContactsInfo(int count, int unavailableCount, String path) {
        this.count = count;
        this.unavailableCount = unavailableCount;
        this.path = path;
    }

    public final int getCount() {
        return count;
    }

    public final int getUnavailableCount() {
        return unavailableCount;
    }

    public final String getPath() {
        return path;
    }
}
