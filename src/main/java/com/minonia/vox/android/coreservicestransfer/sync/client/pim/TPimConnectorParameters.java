/*
 * Adds an account name and a second enabled flag to the connector parameters; both are public and
 * default to null and false.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.pim;

import com.minonia.vox.android.coreservicestransfer.sync.client.connector.TConnectorParameters;

public class TPimConnectorParameters extends TConnectorParameters {
  public String accountName;
  public boolean enabled2;
}
