package com.minonia.p2p.utilities;

/** The platform named by the first field of a QRCode. */
public enum QRCode$Os {
    ios, android, blackberry, windows, unknown
}
