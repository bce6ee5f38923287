package com.bridato.syncdrive.android.model.util.sync.mm;

import javax.inject.Inject;

/**
 * Server message store.
 */
public class ServerMessageStore {
    @Inject
    public ServerMessageStore() {
    }
}
