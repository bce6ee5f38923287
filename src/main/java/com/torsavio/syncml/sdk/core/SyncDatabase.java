package com.torsavio.syncml.sdk.core;

import com.torsavio.syncml.sdk.database.Database;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * A database in a session: the dataclass it syncs, the anchors of the session and whether this
 * session sends all of its records (a slow sync) or only the modified ones.
 */
class SyncDatabase {
    private final SyncSettings$SyncDataclass dataclass;
    private final Database dataStore;
    private final String lastAnchor;
    private final String nextAnchor;
    private boolean fullSync;
    DatabaseTraverser traverser;
    final Vector<String> acked = new Vector<String>();
    final Set<String> written = new HashSet<String>();
    final Vector<SyncMLElement> mapItems = new Vector<SyncMLElement>();

    SyncDatabase(SyncSettings$SyncDataclass dataclass, Database dataStore, String lastAnchor, String nextAnchor) {
        this.dataclass = dataclass;
        this.dataStore = dataStore;
        this.lastAnchor = lastAnchor;
        this.nextAnchor = nextAnchor;
    }

    SyncSettings$SyncDataclass getDataclass() {
        return dataclass;
    }

    Database getDataStore() {
        return dataStore;
    }

    String getLastAnchor() {
        return lastAnchor;
    }

    String getNextAnchor() {
        return nextAnchor;
    }

    boolean isFullSync() {
        return fullSync;
    }

    void setFullSync(boolean fullSync) {
        this.fullSync = fullSync;
    }
}
