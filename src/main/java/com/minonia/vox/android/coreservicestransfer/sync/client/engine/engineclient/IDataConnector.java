/*
 * Declares the operations a data source offers the sync engine: adding and reading TSyncItem
 * records keyed by TSyncId, counting, stepping through ids, a syncing flag, a batch result, and
 * writing and reading its state over data streams. Most methods report failure with SyncException,
 * an IOException subtype; init2 throws IOException, while hasMore, readState, getBatchResult and
 * setIds declare no exception.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Data connector interface to data source.
 */
public interface IDataConnector {

    /**
     * Conflict resolution rules.
     */
    enum ConflictRules {
        /**
         * Conflict resolution choices; no method in this interface takes or returns one.
         */
        CLIENT_WIN,
        SERVER_WIN,
        MERGE
    }

    public abstract TSyncId addItem(final TSyncItem syncItem) throws SyncException;

    public abstract TSyncItem getItem(final TSyncId syncId) throws SyncException;

    public abstract int count() throws SyncException;

    public abstract boolean hasMore();

    public abstract void init2(final Context ctx, final int mode, final Map<String, String> config, final Map<String, Object> info) throws IOException;

    public abstract boolean isSyncing() throws SyncException;

    public abstract TSyncId nextId(final boolean clean) throws SyncException;

    public abstract void readState(final Map<String, Object> info, final DataInputStream in);

    IBatchModeCollector.BatchModeResult getBatchResult();

    public abstract void setIds(final List<String> ids);

    public abstract void setSyncing(final boolean state) throws SyncException;

    public abstract void writeState(final DataOutputStream out) throws SyncException;
}
