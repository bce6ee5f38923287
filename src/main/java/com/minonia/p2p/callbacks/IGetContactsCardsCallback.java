package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;

import java.io.InputStream;

/** Receives the source's contacts as vCard text; the receiver closes the stream. */
public interface IGetContactsCardsCallback {
    void success(InputStream stream);

    void error(P2PException exception);

    void unAuthorized();
}
