/*
 * Forward-only contact export cursor: callers start it, advance with moveNext, read the current
 * item's id and bytes, then finish it.
 */
package com.minonia.vox.android.coreservicestransfer.transfer.client;

public interface ContactExportVcard {

    public abstract void start();

    public abstract int getCount();

    public abstract boolean hasNext();

    public abstract long getSyncId();

    public abstract void finish();

    public abstract boolean moveNext();

    public abstract byte[] getData();

}
