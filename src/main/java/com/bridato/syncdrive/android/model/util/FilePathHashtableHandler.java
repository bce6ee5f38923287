package com.bridato.syncdrive.android.model.util;

import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The media waiting for upload, by local file path, each with its type (1 pictures, 2 videos,
 * 3 songs). The scanner adds and removes them; the upload queue takes them in the order they came.
 */
@Singleton
public class FilePathHashtableHandler {

    private final Map<String, Entry> pending = new LinkedHashMap<String, Entry>();

    static final class Entry {
        final DescriptionItem item;
        final int type;

        Entry(DescriptionItem item, int type) {
            this.item = item;
            this.type = type;
        }
    }

    @Inject
    public FilePathHashtableHandler() {
    }

    /** Adds the item; returns its position, or -1 when it has no path or is pending already. */
    public synchronized long addPending(DescriptionItem item, int type) {
        String path = item == null ? null : item.getLocalFilePath();
        if (path == null || pending.containsKey(path)) {
            return -1;
        }
        pending.put(path, new Entry(item, type));
        return pending.size() - 1;
    }

    public synchronized void addAllPending(List<DescriptionItem> items, int type) {
        for (DescriptionItem item : items) {
            addPending(item, type);
        }
    }

    /** True when the item's path was pending. */
    public synchronized boolean removePending(DescriptionItem item) {
        return item != null && item.getLocalFilePath() != null && pending.remove(item.getLocalFilePath()) != null;
    }

    /** Returns how many of the items were pending. */
    public synchronized int removeAllPending(List<DescriptionItem> items) {
        int removed = 0;
        for (DescriptionItem item : items) {
            if (removePending(item)) {
                removed++;
            }
        }
        return removed;
    }

    public synchronized void clearPending() {
        pending.clear();
    }

    public synchronized int getPendingCount(int type) {
        int count = 0;
        for (Entry entry : pending.values()) {
            if (entry.type == type) {
                count++;
            }
        }
        return count;
    }

    /** The pending items of the given types (all when none is given), oldest first. */
    public synchronized List<DescriptionItem> getPending(int... types) {
        List<DescriptionItem> items = new ArrayList<DescriptionItem>();
        for (Entry entry : pending.values()) {
            if (types.length == 0 || contains(types, entry.type)) {
                items.add(entry.item);
            }
        }
        return items;
    }

    private static boolean contains(int[] types, int type) {
        for (int t : types) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }
}
