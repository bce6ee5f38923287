package com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient;

/**
 * Batch command.
 */
public class TBatchCmd {
    /**
     * Every instance built by the constructor has type 1, and syncId and extra are null.
     */
    public int type;
    public TSyncId syncId;
    public TSyncItem item;
    public String extra;

    public TBatchCmd(final int t, final TSyncId sId, final String newId, final TSyncItem it) {
        // Only the item is kept; the other arguments are ignored.
        this.syncId = null;
        this.item = it;
        this.extra = null;
        type = 1;
    }
}
