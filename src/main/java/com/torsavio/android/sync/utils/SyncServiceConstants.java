package com.torsavio.android.sync.utils;

/**
 * Marker of the sync service's handlers; their constants are written inline.
 */
public interface SyncServiceConstants {
}
