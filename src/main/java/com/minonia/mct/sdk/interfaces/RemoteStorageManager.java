package com.minonia.mct.sdk.interfaces;

/**
 * A store that transfer content comes from or goes to: the peer phone or the cloud. Mct keeps
 * them by key (Mct.p2pStorageKey, Mct.cloudStorageKey).
 */
public interface RemoteStorageManager {
}
