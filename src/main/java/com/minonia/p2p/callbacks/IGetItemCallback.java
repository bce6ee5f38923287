package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;

import java.io.InputStream;

/** Receives the bytes of one item; the receiver closes the stream. */
public interface IGetItemCallback {
    void success(InputStream stream);

    void error(P2PException exception);

    void unAuthorized();
}
