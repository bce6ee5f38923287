/*
 * Product variants selectable through CoreConfig; sync is the starting value there.
 */
package com.minonia.vox.android.coreservicestransfer.app;

public enum CoreConfig$SyncProductName {
	sync, // Default
	sdk,
	dav
}
