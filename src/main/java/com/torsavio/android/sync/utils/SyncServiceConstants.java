package com.torsavio.android.sync.utils;

/**
 * Marker of the sync service's handlers; the constant names they once shared are written inline.
 */
public interface SyncServiceConstants {
}
