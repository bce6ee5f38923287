package com.torsavio.syncml.sdk.core;

/**
 * One dataclass to sync: the alert code of its mode (200 two-way, 201 slow), the local source
 * (the database factory's name, such as "contacts") and the server's database (such as
 * "CONTACTS").
 */
public class SyncSettings$SyncDataclass {
    private final int mode;
    private final String source;
    private final String database;

    public SyncSettings$SyncDataclass(int mode, String source, String database) {
        this.mode = mode;
        this.source = source;
        this.database = database;
    }

    public int getMode() {
        return mode;
    }

    public String getSource() {
        return source;
    }

    public String getDatabase() {
        return database;
    }
}
