package com.minonia.p2p.containers;

/** The platform of a device taking part in a transfer. */
public enum Os {
    android, ios, blackberry, windows, unknown
}
