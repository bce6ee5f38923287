package com.bridato.syncdrive.android.model.nab.Util;

/**
 * Shared by the contacts screens: the projection of the data class statistics, the total count
 * first and the pending count second.
 */
public interface ContactsInterface {

    String[] DATACLASS_PROJECTION = {"total_items_count", "pending_items_count"};
}
