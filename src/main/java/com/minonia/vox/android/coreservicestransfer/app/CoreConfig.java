/*
 * Process-wide mutable static settings. logTag starts empty and is the tag the connector classes
 * use for their error logs.
 */
package com.minonia.vox.android.coreservicestransfer.app;

public class CoreConfig {
	public static String logTag = "";
	public static boolean enabledByDefault = true;
	public static boolean testMode = false;
	public static boolean debugMode = false;
    public static CoreConfig$SyncProductName syncProductName = CoreConfig$SyncProductName.sync;
}
