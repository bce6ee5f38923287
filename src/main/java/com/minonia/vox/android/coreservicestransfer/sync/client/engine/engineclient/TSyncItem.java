/*
 * Plain holder for one sync item's path, hash, id, title, active flag and raw bytes.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient;

/**
 * TSyncItem container class.
 */
public class TSyncItem {
    public String path;
    public String hashValue;
    public String itemId;
    public String title;
    public boolean active;
    public byte[] data;
}
