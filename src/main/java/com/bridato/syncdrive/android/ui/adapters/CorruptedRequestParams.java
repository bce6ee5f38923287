package com.bridato.syncdrive.android.ui.adapters;

/**
 * A page that came back corrupted and is asked for again: its start item, how often it was
 * retried and whether its last answer has arrived. Two entries are equal when they name the same
 * start item.
 */
class CorruptedRequestParams {

    final int startItem;
    int retryCount = 0;
    boolean needsReload = false;

    CorruptedRequestParams(int startItem) {
        this.startItem = startItem;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CorruptedRequestParams && ((CorruptedRequestParams) o).startItem == startItem;
    }

    @Override
    public int hashCode() {
        return startItem;
    }
}
