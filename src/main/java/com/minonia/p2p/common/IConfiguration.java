package com.minonia.p2p.common;

import com.minonia.p2p.containers.IInstanceIdentity;

import java.util.HashMap;

/**
 * Settings that a Server or Client reads: who this device is, whether requests need the PIN,
 * whether the PIN travels as its MD5 digest, whether item bytes are encrypted, and the copy buffer
 * size.
 */
public interface IConfiguration {
    IInstanceIdentity getIdentity();

    String getVersion();

    HashMap<String, String> getExtraParams();

    boolean useAuthentication();

    boolean usePinMd5();

    boolean encryptMedia();

    int getBufferSize();
}
