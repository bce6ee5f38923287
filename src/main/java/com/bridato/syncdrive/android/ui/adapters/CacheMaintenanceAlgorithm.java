package com.bridato.syncdrive.android.ui.adapters;

/**
 * How a list trims its cached pages once it holds too many.
 */
public enum CacheMaintenanceAlgorithm {
    REMOVE_OLDEST,
    REMOVE_OLDEST_BUT_NOT_NEIGHBOURS
}
