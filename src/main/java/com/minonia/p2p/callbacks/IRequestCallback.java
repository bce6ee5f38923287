package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;

/** Outcome of a request that returns no content (postStatus, sendPing, download). */
public interface IRequestCallback {
    void success();

    void error(P2PException exception);

    void unAuthorized();
}
