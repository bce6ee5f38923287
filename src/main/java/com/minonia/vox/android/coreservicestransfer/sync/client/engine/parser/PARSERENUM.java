package com.minonia.vox.android.coreservicestransfer.sync.client.engine.parser;

/**
 * Sync engine parser enums.
 */
public final class PARSERENUM {

    /**
     * Return codes.
     */
    public static class RetCode {
    }

    /**
     * Command definition.
     */
    public static class SyncCmd {
    }

    /**
     * Defines sync modes.
     */
    public static class SyncMode {
    }
}
