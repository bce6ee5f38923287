/*
 * Result type with no fields; its constructor sets nothing.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient;

/**
 * Sync result class.
 */
public class TSyncResult {
    public TSyncResult() {
    }
}
