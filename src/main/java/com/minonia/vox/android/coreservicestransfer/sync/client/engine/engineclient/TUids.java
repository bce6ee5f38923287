/*
 * Class with no state and only an empty no-argument constructor.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient;

public class TUids {
    public TUids() {
    }
}
