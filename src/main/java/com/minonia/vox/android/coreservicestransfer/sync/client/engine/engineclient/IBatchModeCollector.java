package com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient;

import android.content.ContentProviderOperation;

import java.util.Map;

/**
 * Interface to client "collector" objects used in batch mode synchronization.
 */
public interface IBatchModeCollector {
    void addPending(ContentProviderOperation op);

    int add(ContentProviderOperation op);

    void enqueue(ContentProviderOperation op);

    void flush();

    int size();

    /**
     * Returns the count for the given key.
     *
     * @param klass key to count
     * @return count for that key
     */
    int sizeOf(String klass);

    /**
     * BatchModeResult: support successful and failed operations return.
     */
    public class BatchModeResult {
        /**
         * Neither map is initialised here, so both stay null unless whoever builds the result
         * assigns them.
         */
        public Map<String, String> values;
        public Map<String, Integer> counts;
    }
}
