/*
 * Holds a single batch command slot, which a new instance leaves null.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient;

/**
 * Batch context.
 */
public class TBatchContext {
    public TBatchCmd command;

    public TBatchContext() {
        command = null;
    }
}
