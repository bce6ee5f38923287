package com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient;

/**
 * Sync constant enumerations.
 */
public final class CLIENTENUM {

    /**
     * Possible return codes.
     */
    public static class RetCode {
    }

    /**
     * Database type ids.
     */
    public static class DatabaseTypeId {
    }

    /**
     * Sync types.
     */
    public static class SyncTypes {
    }

    /**
     * Item status.
     */
    public static class ItemStatus {
    }

    /**
     * Result type.
     */
    public static class ResultType {
    }

    /**
     * Conflict status.
     */
    public static class ConflictStatus {
    }

    /**
     * Sync state.
     */
    public static class SyncState {
    }

    /**
     * Results class.
     */
    public static class Results {
    }

    /**
     * Specific sync return code.
     */
    public static class SyncRetCode {
    }
}
