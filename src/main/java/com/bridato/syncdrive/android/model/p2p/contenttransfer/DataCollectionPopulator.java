package com.bridato.syncdrive.android.model.p2p.contenttransfer;

import com.minonia.p2p.containers.datacollector.Content;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.util.Log;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Puts what the source offers (media categories and sync counts) into the target's data
 * collection, one content row per category.
 */
public class DataCollectionPopulator {
    static final String logTag = DataCollectionPopulator.class.getSimpleName();
    private final DataCollection dataCollection;
    private final Log log;

    public DataCollectionPopulator(DataCollection dataCollection, Log log) {
        this.dataCollection = dataCollection;
        this.log = log;
    }

    public final void populate(List<MediaTransferableCategory> mediaCategories, Set<Map.Entry<String, Integer>> syncCounts) {
        List<Content> contents = dataCollection.getContents().getContentList();
        for (MediaTransferableCategory category : mediaCategories) {
            contents.add(new Content(category.getName(), 0, 0, 0L, 0L, category.getCount(), 0));
        }
        for (Map.Entry<String, Integer> entry : syncCounts) {
            contents.add(new Content(entry.getKey(), 0, 0, 0L, 0L, entry.getValue(), 0));
        }
        log.debug(logTag, "populated " + contents.size() + " content rows");
    }
}
