package com.torsavio.android.sync.service.impl;

import android.os.RemoteException;

import com.torsavio.syncml.sdk.core.ProgressListener;
import com.torsavio.android.sync.rpc.ISyncProgressListener;

/**
 * Hands a sync's progress on to the client's remote ISyncProgressListener; a client that has gone
 * away is ignored.
 */
public class ProgressListenerMapping implements ProgressListener {

    private final ISyncProgressListener fListener;

    public ProgressListenerMapping(ISyncProgressListener listener) {
        fListener = listener;
    }

    @Override
    public void notifyRetry(int attempt) {
    }

    @Override
    public void notifyProgress(int percent, String dataclass, String message, boolean indeterminate) {
        try {
            fListener.onProgress(percent, dataclass, message, indeterminate);
        } catch (RemoteException e) {
            // the client is gone; the sync goes on
        }
    }
}
