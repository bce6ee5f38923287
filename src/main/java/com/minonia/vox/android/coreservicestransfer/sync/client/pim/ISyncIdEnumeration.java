/*
 * Enumerates TSyncId values with a known size. prepareItem loads the entry at an index, using the
 * given fields and ListIAdditionalPIM, and both methods may throw PIMException.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.pim;

import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.TSyncId;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.IFields;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.PIMException;

import java.util.Enumeration;

public interface ISyncIdEnumeration extends Enumeration<TSyncId> {

	void prepareItem(int index, IFields fields, ListIAdditionalPIM add) throws PIMException;

	int getSize() throws PIMException;

}
