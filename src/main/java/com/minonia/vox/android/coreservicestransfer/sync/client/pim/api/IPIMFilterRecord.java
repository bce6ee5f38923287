/*
 * Declares an empty type with no members.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.pim.api;

public interface IPIMFilterRecord {}
