package com.torsavio.syncml.sdk.core;

/**
 * Who started the sync (the initiator id), as the client reports it to the server.
 */
public class SyncSettings$InfoSIRP {
    private final int initiator;

    public SyncSettings$InfoSIRP(int initiator) {
        this.initiator = initiator;
    }

    public int getInitiator() {
        return initiator;
    }
}
