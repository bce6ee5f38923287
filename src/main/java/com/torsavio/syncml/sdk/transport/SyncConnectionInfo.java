package com.torsavio.syncml.sdk.transport;

/**
 * A request to the sync server. persist asks the caller to store the URL (after a permanent
 * redirect); saveResponseToFile has the reply written to a file instead of kept in memory.
 */
public class SyncConnectionInfo extends ConnectionInfo {
    public boolean saveResponseToFile;

    private boolean persist;

    public boolean isPersist() {
        return persist;
    }

    public void setPersist(boolean persist) {
        this.persist = persist;
    }
}
