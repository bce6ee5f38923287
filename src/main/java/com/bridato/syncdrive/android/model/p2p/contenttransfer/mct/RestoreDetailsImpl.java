/*
 * Holds restore progress in one injected instance: a total and a running completed byte count, a
 * bandwidth, ItemCategory records by name, and items grouped by category. Each update replaces a
 * category's ItemCategory with a new one built from the old values. A category's record must
 * therefore be put before bytes or results are added for it. The completed byte count feeds the
 * remaining-time estimate.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct;

import com.minonia.p2p.utilities.WireStatistic;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RestoreDetailsImpl implements RestoreDetails {

    /**
     * When set, getCategories returns only these names, in this order.
     */
    private List<String> categoryFilter;

    private long totalBytes;

    private long completedBytes;

    private long bandwidth;

    private final HashMap<String, ItemCategory> categories =
            new HashMap<String, ItemCategory>();

    private final HashMap<String, List<Item>> itemsByCategory =
            new HashMap<String, List<Item>>();

    @Inject
    public RestoreDetailsImpl() {
    }

    @Override
    public final long getTotalBytes() {
        return totalBytes;
    }

    @Override
    public final void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    @Override
    public final long getCompletedBytes() {
        return completedBytes;
    }

    @Override
    public final synchronized void setBandwidth(long bandwidth) {
        this.bandwidth = bandwidth;
    }

    @Override
    public final synchronized long getBandwidth() {
        return bandwidth;
    }

    @Override
    public final long getEstimatedRemainingMillis() {
        WireStatistic wireStatistic = new WireStatistic(1000, getBandwidth());
        // Remaining bytes are the total minus those completed so far. With a total of 10000 and
        // 4000 completed, 6000 is passed to WireStatistic along with the current bandwidth.
        return wireStatistic.calculateMilliseconds(totalBytes - completedBytes);
    }

    @Override
    public final void setCategoryFilter(List<String> categoryFilter) {
        this.categoryFilter = categoryFilter;
    }

    @Override
    public final synchronized void putCategory(final String category,
            final ItemCategory itemCategory) {
        categories.put(category, itemCategory);
    }

    @Override
    public final synchronized ItemCategory[] getCategories() {
        // The array has one slot per stored category. With a filter, matches fill it from the
        // front in filter order and unmatched slots stay null; for example, categories a, b and c
        // with filter [c, x] give [c, null, null]. Without a filter, the order is the HashMap's.
        ItemCategory[] arr = new ItemCategory[categories.size()];
        if (categoryFilter != null) {
            int i = 0;
            for (String category : categoryFilter) {
                ItemCategory c = categories.get(category);
                if (c != null) {
                    arr[i++] = c;
                }
            }
        } else {
            arr = categories.values().toArray(arr);
        }

        return arr;
    }

    @Override
    public final synchronized ItemCategory getCategory(final String category) {
        return categories.get(category);
    }

    @Override
    public final synchronized void addCompletedBytes(final String category, final long bytes) {
        // Adds partial progress to both the overall count and the category's completed bytes; file
        // counts stay unchanged.
        completedBytes += bytes;
        ItemCategory orig = categories.get(category);
        ItemCategory c = new ItemCategory(category, orig.getTotalFiles(),
                orig.getCompletedFiles(), orig.getErrorFiles(), orig.getTotalBytes(),
                orig.getCompletedBytes() + bytes);
        categories.put(category, c);
    }

    @Override
    public final synchronized void recordFileResult(final String category, boolean isSuccess,
            final long completedBytes, final long totalBytes) {
        ItemCategory orig = categories.get(category);
        // On failure the file's remaining bytes, totalBytes minus completedBytes, are added, so a
        // failed file counts as fully processed. Example: a failure with completedBytes 300 and
        // totalBytes 1000 adds 700.
        if (isSuccess) {
            this.completedBytes += completedBytes;
        } else {
            // All bytes are accounted
            this.completedBytes += totalBytes - completedBytes;
        }
        // completedFiles grows for successes and failures alike, while errorFiles grows only for
        // failures.
        ItemCategory c = new ItemCategory(category, orig.getTotalFiles(),
                orig.getCompletedFiles() + 1, isSuccess ? orig.getErrorFiles() :
                orig.getErrorFiles() + 1, orig.getTotalBytes(),
                isSuccess ? orig.getCompletedBytes() + completedBytes :
                        orig.getCompletedBytes() + (totalBytes - completedBytes));
        categories.put(category, c);
    }

    @Override
    public final void addItem(String category, Item item) {
        List<Item> items = itemsByCategory.get(category);
        if (items == null) {
            items = new ArrayList<Item>();
            itemsByCategory.put(category, items);
        }
        items.add(item);
    }

    @Override
    public final Map<String, List<Item>> getItemsByCategory() {
        // Returns the internal map itself, so changes made through it alter this object's state.
        return itemsByCategory;
    }

    @Override
    public final synchronized void reset() {
        // categoryFilter is not cleared and stays in effect after reset.
        this.totalBytes = 0;
        this.completedBytes = 0;
        this.bandwidth = 0;
        categories.clear();
        itemsByCategory.clear();
    }
}
