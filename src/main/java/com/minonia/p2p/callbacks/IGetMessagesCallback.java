package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;

import java.io.InputStream;

/** Receives the source's messages or call logs of one type as JSON; rangeNotAccessible when the
 * source has none of that type. */
public interface IGetMessagesCallback {
    void success(InputStream stream);

    void rangeNotAccessible();

    void error(P2PException exception);

    void unAuthorized();
}
