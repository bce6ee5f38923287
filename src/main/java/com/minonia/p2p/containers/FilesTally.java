package com.minonia.p2p.containers;

/** Files the source scan found and how many of them the filters left out. */
public class FilesTally {
    private int foundCount;
    private int filteredCount;

    public final synchronized void setFoundCount(int foundCount) {
        this.foundCount = foundCount;
    }

    public final synchronized void setFilteredCount(int filteredCount) {
        this.filteredCount = filteredCount;
    }

    /** Files that are offered: those found less those filtered out. */
    public final synchronized int getCount() {
        return foundCount - filteredCount;
    }
}
