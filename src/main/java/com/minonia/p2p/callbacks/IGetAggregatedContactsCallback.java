package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;

import java.io.InputStream;

/** Receives the source's aggregated contacts file; noContent when it offers none. */
public interface IGetAggregatedContactsCallback {
    void success(InputStream stream);

    void error(P2PException exception);

    void unAuthorized();

    void noContent();
}
