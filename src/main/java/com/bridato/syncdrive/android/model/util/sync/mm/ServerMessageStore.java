package com.bridato.syncdrive.android.model.util.sync.mm;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The message store on the server side of the messages backup, shared by the screens that hold it.
 */
@Singleton
public class ServerMessageStore {

    @Inject
    public ServerMessageStore() {
    }
}
