package com.minonia.p2p.handlers.server;

/** A reply sent in chunks that a source may supply (IServerCallback.getChunkedResponse); the app supplies none. */
public class ChunkedResponse {
}
