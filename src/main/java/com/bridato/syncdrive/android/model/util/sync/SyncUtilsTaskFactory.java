package com.bridato.syncdrive.android.model.util.sync;

/**
 * Makes the backup tasks.
 */
public interface SyncUtilsTaskFactory {
}
