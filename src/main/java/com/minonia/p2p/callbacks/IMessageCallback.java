package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;

/** Outcome of a request that returns no content (connect, verifyPin, sendStatus). */
public interface IMessageCallback {
    void onSuccess();

    void onError(P2PException exception);

    void onUnauthorized();
}
