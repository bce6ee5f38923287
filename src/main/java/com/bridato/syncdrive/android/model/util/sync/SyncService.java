package com.bridato.syncdrive.android.model.util.sync;

/**
 * Uploads the new media of a backup.
 */
public class SyncService {
}
