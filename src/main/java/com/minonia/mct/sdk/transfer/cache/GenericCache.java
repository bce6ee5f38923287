/*
 * Keeps one lazily created shared instance that owns a GenericCacheDb built from the SDK context;
 * the first getInstance call constructs it, and later calls return the same object.
 */
package com.minonia.mct.sdk.transfer.cache;

import com.minonia.mct.sdk.Mct;
import com.minonia.util.Log;

public class GenericCache {

    private final Log log = Mct.getInstance().getLog();

    private static GenericCache instance;
    private final GenericCacheDb db;

    private GenericCache() {
        db = new GenericCacheDb(Mct.getInstance().getContext());
    }

    public static GenericCache getInstance() {
        if(instance == null) {
            instance = new GenericCache();
        }
        return instance;
    }
}
