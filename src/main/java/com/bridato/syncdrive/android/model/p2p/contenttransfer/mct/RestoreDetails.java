/*
 * Declares the progress bookkeeping for one restore: per-category ItemCategory records, items
 * grouped by category, and total and completed bytes with a bandwidth from which remaining time is
 * estimated. reset empties it.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct;

import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCategory;

import java.util.List;
import java.util.Map;

public interface RestoreDetails {
    void addCompletedBytes(String category, long bytes);

    void addItem(String category, Item item);

    ItemCategory getCategory(String category);

    ItemCategory[] getCategories();

    long getBandwidth();

    long getCompletedBytes();

    long getEstimatedRemainingMillis();

    Map<String, List<Item>> getItemsByCategory();

    void putCategory(String category, ItemCategory itemCategory);

    /**
     * In RestoreDetailsImpl a failed file still adds its outstanding bytes to the completed count.
     */
    void recordFileResult(String category, boolean isSuccess, long completedBytes, long totalBytes);

    void reset();

    void setBandwidth(long bandwidth);

    void setCategoryFilter(List<String> categoryFilter);

    void setTotalBytes(long totalBytes);

    long getTotalBytes();
}
