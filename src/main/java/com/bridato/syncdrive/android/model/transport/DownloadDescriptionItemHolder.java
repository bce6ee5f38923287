package com.bridato.syncdrive.android.model.transport;

import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds the items of the running restore; a restore is in progress while it holds any. Its listener
 * hears when a restore starts and finishes.
 */
@Singleton
public class DownloadDescriptionItemHolder {

    private final List<DescriptionItem> items = new ArrayList<DescriptionItem>();
    private DownloadDescriptionItemHolder$OnRestoreChangeListener listener;

    @Inject
    public DownloadDescriptionItemHolder() {
    }

    public synchronized void setOnRestoreChangeListener(DownloadDescriptionItemHolder$OnRestoreChangeListener listener) {
        this.listener = listener;
    }

    public synchronized boolean isRestoreInProgress() {
        return !items.isEmpty();
    }

    /** Adds items to restore; the first ones start the restore. */
    public synchronized void addItems(List<DescriptionItem> newItems) {
        boolean started = items.isEmpty() && !newItems.isEmpty();
        items.addAll(newItems);
        if (started && listener != null) {
            listener.onRestoreStarted();
        }
    }

    /** An item is restored; the last one finishes the restore. */
    public synchronized void removeItem(DescriptionItem item) {
        if (items.remove(item) && items.isEmpty() && listener != null) {
            listener.onRestoreFinished();
        }
    }

    /** The restore is cancelled: all items go. */
    public synchronized void clear() {
        boolean wasRunning = !items.isEmpty();
        items.clear();
        if (wasRunning && listener != null) {
            listener.onRestoreFinished();
        }
    }

    public synchronized List<DescriptionItem> getItems() {
        return new ArrayList<DescriptionItem>(items);
    }
}
