package com.bridato.syncdrive.android.ui.adapters;

/**
 * How a list trims its cached pages once it holds too many.
 */
public enum CacheMaintenanceAlgorithm {
    /** Drops the page farthest from the new one. */
    REMOVE_FARTHEST,
    /** Drops the least recently read page that is not next to the new one. */
    REMOVE_OLDEST_BUT_NOT_NEIGHBOURS
}
