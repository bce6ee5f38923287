package com.bridato.syncdrive.android.model;

/**
 * Names shared by the model and the screens.
 */
public interface Constants {

    /** The contacts data class, as the sync service and the statistics name it. */
    String CONTACTS = "contacts";

    /** What the authentication left the user allowed to do. */
    enum AuthResponseStage {
        ALL_PASS, OFFLINE_MODE_ONLY, ALL_BLOCKED
    }
}
