package com.bridato.syncdrive.android.model.util.listeners;

/**
 * Clears the notifications.
 */
public class ClearNotifsBroadcastReceiver {
}
