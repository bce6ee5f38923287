package com.bridato.syncdrive.android.model.thumbnails;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Remembers the thumbnail links whose download failed, with the HTTP status and how often. A
 * link that failed MAX_ATTEMPTS times with a status at or above the one asked about is given up;
 * a network failure (status 0) is always tried again. A success forgets the link.
 */
@Singleton
public class ThumbnailRetryHash {

    public static final int MAX_ATTEMPTS = 3;

    private final Map<String, int[]> failures = new HashMap<String, int[]>();

    @Inject
    public ThumbnailRetryHash() {
    }

    public synchronized void recordFailure(String link, int status) {
        int[] entry = failures.get(link);
        if (entry == null || entry[0] != status) {
            entry = new int[]{status, 0};
            failures.put(link, entry);
        }
        entry[1]++;
    }

    public synchronized void recordSuccess(String link) {
        failures.remove(link);
    }

    public synchronized boolean isPermanentFailure(String link, int minStatus) {
        int[] entry = failures.get(link);
        return entry != null && entry[0] >= minStatus && entry[1] >= MAX_ATTEMPTS;
    }

    public synchronized void clear() {
        failures.clear();
    }
}
