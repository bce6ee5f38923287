package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;

/** Outcome of asking the source to show a PIN. */
public interface IGeneratePinCallback {
    void onSuccess();

    void onError(P2PException exception);

    void onUnauthorized();
}
