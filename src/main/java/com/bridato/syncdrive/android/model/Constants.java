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

    /** The columns of the cloud groups list: a key, the group's server id and its title. */
    String[] GROUPS_PROJECTION = {"groups._id AS _id", "groups.wsgid", "groups.title"};

    /** The kinds of contact list that the contact adapters show. */
    interface AdapterTypes {
        int TYPE_ADDITIONAL_CONTACTS_ADAPTER = 1;
    }
}
