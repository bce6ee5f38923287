package com.bridato.syncdrive.android.model.nab.Util;

/**
 * Syncs the contacts in the background.
 */
public class SyncContactsTask {
}
