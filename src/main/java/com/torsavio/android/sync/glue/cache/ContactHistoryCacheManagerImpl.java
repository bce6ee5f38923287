package com.torsavio.android.sync.glue.cache;

import com.torsavio.android.exceptions.SyncplatformServiceException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the contact changes of the last snapshots, keyed by the number of days ago ("0" today, "1",
 * ...): SaveSnapshot adds them after a rollback preparation, the rollback picker reads them and then
 * deletes the cache.
 */
public final class ContactHistoryCacheManagerImpl {

    private static final ContactHistoryCacheManagerImpl INSTANCE = new ContactHistoryCacheManagerImpl();

    private final Map<String, ArrayList<String>> cache = new HashMap<String, ArrayList<String>>();

    private ContactHistoryCacheManagerImpl() {
    }

    public static ContactHistoryCacheManagerImpl getInstance() {
        return INSTANCE;
    }

    /** Adds the changes to those already kept under the key. */
    public synchronized void addContactToCache(ArrayList contacts, String key)
            throws SyncplatformServiceException, IOException {
        if (contacts == null) {
            return;
        }
        ArrayList<String> kept = cache.get(key);
        if (kept == null) {
            kept = new ArrayList<String>();
            cache.put(key, kept);
        }
        for (Object contact : contacts) {
            kept.add(String.valueOf(contact));
        }
    }

    /** A copy of the changes kept under the key, or null when there are none. */
    public synchronized ArrayList<String> getContactFromCacheWithKey(String key) throws SyncplatformServiceException {
        ArrayList<String> kept = cache.get(key);
        return kept == null ? null : new ArrayList<String>(kept);
    }

    public synchronized void deleteContactHistoryCache() {
        cache.clear();
    }
}
