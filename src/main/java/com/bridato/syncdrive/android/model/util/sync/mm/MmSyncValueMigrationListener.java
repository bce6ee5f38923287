package com.bridato.syncdrive.android.model.util.sync.mm;

/**
 * Moves the message and call log sync values that older app versions kept in another form.
 */
public interface MmSyncValueMigrationListener {

    void migrateLegacySyncKeys();
}
