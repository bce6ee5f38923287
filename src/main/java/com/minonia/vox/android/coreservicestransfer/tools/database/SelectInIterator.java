/*
 * Declares only a debug-logging flag that is false in both branches.
 */
package com.minonia.vox.android.coreservicestransfer.tools.database;

import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;

public class SelectInIterator {

	// debug logging is turned off
	private static final boolean debugLogging = CoreConfig.enabledByDefault ? false : false;
}
