/*
 * Carries a database version number, which a new instance sets to 1.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient;

/**
 * Database parameters.
 */
public class TDataBaseParameters {
    public int version;

    public TDataBaseParameters() {
        version = 1;
    }
}
