/*
 * Marks a PIM item as a contact without adding members to PIMItem.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.pim.api;

public interface Contact extends PIMItem
{
}
