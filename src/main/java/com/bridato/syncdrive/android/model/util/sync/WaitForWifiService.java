package com.bridato.syncdrive.android.model.util.sync;

/**
 * Waits for Wi-Fi before a backup.
 */
public class WaitForWifiService {
}
