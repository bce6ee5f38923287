package com.minonia.p2p.containers;

/** A call-log entry as a source may list it (IServerCallback.getCalls); call logs travel as JSON files. */
public class Call {
}
