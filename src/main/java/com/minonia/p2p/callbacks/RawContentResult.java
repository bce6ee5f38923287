package com.minonia.p2p.callbacks;

/** Raw content a source may hand to the server; the app offers none (IServerCallback.getRawContent). */
public class RawContentResult {
}
