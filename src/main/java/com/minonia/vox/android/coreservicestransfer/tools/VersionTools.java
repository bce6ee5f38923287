package com.minonia.vox.android.coreservicestransfer.tools;

import android.os.Build;

/**
 * Version of the Android platform the code runs on.
 */
public class VersionTools {

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
}
