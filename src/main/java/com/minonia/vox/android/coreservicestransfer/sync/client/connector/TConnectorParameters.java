/*
 * Holds one public flag, enabled, which is false until it is set.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.connector;

public class TConnectorParameters {
	public boolean enabled;
}
