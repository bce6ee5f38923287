package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;

import java.io.InputStream;

/** Receives the zip of the source's MMS attachments; noContent when there are none. */
public interface IGetMessageAttachmentsCallback {
    void success(InputStream stream);

    void noContent();

    void error(P2PException exception);

    void unAuthorized();
}
