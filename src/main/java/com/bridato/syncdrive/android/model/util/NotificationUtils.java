package com.bridato.syncdrive.android.model.util;

import javax.inject.Inject;

/**
 * Helpers for notifications.
 */
public class NotificationUtils {
    @Inject
    public NotificationUtils() {
    }
}
