/*
 * Creates ListIAdditionalPIM instances, the helper BPimObjectEncoder consults for extended field
 * ids.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.pim;

public interface IListAdditionalPIMFactory {

	ListIAdditionalPIM create();
}
