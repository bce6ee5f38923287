/*
 * Contact item type; it adds no members to what PIMItem declares.
 */
package com.minonia.vox.android.coreservicestransfer.transfer.client;

import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.PIMItem;

public interface Contact extends PIMItem{

}
