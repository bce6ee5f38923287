package com.torsavio.syncml.sdk.core;

/**
 * A SyncML client session for the dataclasses of its settings: sync runs one session with the
 * server and tells how it ended.
 */
public interface ClientCore {
    void setProgressListener(ProgressListener listener);

    SyncResult sync(String account);
}
