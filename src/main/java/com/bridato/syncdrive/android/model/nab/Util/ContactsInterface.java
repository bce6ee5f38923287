package com.bridato.syncdrive.android.model.nab.Util;

/**
 * Shared by the contacts screens: the projection of the data class statistics, the synced count
 * first and the total count second.
 */
public interface ContactsInterface {

    String[] DATACLASS_PROJECTION = {"synced_items_count", "total_items_count"};
}
