package com.bridato.syncdrive.android.model.application;

/**
 * Shows an error to the user: a warning for a message code, or a notification.
 */
public interface ErrorListener {

    /** Shows the warning of this message code. */
    void onError(String value);

    void showNetworkErrorNotification();

    void showServerErrorNotification();

    void showErrorNotificationForCode(int code);

    void showNotEnoughSpaceWarning();
}
