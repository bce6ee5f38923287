package com.minonia.mct.sdk.io;

/**
 * Where received content is written on this phone.
 */
public interface ILocalStorage {
    String getPath();
}
