/*
 * Builds identifiers for the current device from android.os.Build fields: a dotted device key, a
 * normalized vendor name and a lowercase model name. The vendor name is refined by checking for an
 * installed launcher package, then by matching known vendor and model substrings.
 */
package com.minonia.vox.android.coreservicestransfer.tools.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;
import com.minonia.vox.android.coreservicestransfer.tools.VersionTools;

import java.util.Locale;

/**
 * Obtain tools you need
 */
public class DeviceTools {
	// debug logging is turned off
	private static boolean debugLogging = CoreConfig.enabledByDefault ? false : false;
	
	/**
	 * Getting Device Key
	 *
	 * @return {@link java.lang.String}
	 */
	public static String getDeviceKey() {
		// Example: brand "Acme", product "my-phone" and model "X 1" give "acme.my_phone_x_1."
		// followed by the sync product name. A null Build field becomes the text "null".
		final String key;
		key = sanitize(Build.BRAND) + "." + sanitize(Build.PRODUCT) + "_"
				+ sanitize(Build.MODEL) + "." + CoreConfig.syncProductName.toString();
		if (CoreConfig.enabledByDefault) {
			Log.d(CoreConfig.logTag, "DeviceTools - getDeviceKey - devicekey = " + key);
		}
		return key;
	}

	/**
	 * Sanitizing incoming string
	 *
	 * @param value of {@link java.lang.String}
	 * @return {@link java.lang.String}
	 */
	public static String sanitize(final String value) {
		// Dots, spaces and hyphens become underscores, then the result is lowercased with the
		// default locale. A null value is returned unchanged.
		return value == null ? null : value.replace('.', '_').replace(' ', '_').replace('-', '_').toLowerCase();
	}

	/**
	 * Getting Vendor Name
	 *
	 * @param context of {@link android.content.Context}
	 * @return {@link java.lang.String}
	 */
	public static String getVendorName(final Context context) {

		String vendorName;

		// On SDK levels below 5 the brand is used instead of the manufacturer.
		if (VersionTools.getSdkVersion() >= 5) {
			vendorName = android.os.Build.MANUFACTURER.toLowerCase(Locale.getDefault());
		} else {
			vendorName = android.os.Build.BRAND.toLowerCase(Locale.getDefault());
		}

		String productName = getModelName();
		// The checks run in order and the first match wins, so the launcher check overrides every
		// vendor name. A vendor that matches none of them keeps its lowercased Build value.
		if (hasHtcLauncher(context)) {
			vendorName = "htcsense";
		} else if (vendorName.equalsIgnoreCase("samsung") || vendorName.contains("samsung")) {
			vendorName = "samsung";
		} else if (productName.equalsIgnoreCase("nexus one") || productName.contains("nexus one")) {
			vendorName = "nexus one";
		} else if (vendorName.contains("sony")) {
			vendorName = "sony";
		} else if (vendorName.contains("semc")) {
			vendorName = "semc";
		} else if (vendorName.contains("motorola")) {
			vendorName = "motorola";
		}

		return vendorName;
	}

	/**
	 * Returns: Model Name
	 *
	 * @return {@link java.lang.String}
	 */
	public static String getModelName() {
		return android.os.Build.MODEL.toLowerCase(Locale.getDefault());
	}

	private static boolean hasHtcLauncher(final Context context) {
		boolean found = false;
		final PackageManager pm = context.getPackageManager();
		try {
			// Only the exception tells whether the package exists; flags 0 asks for no extra
			// package data.
			pm.getPackageInfo("com.htc.launcher", 0);

			found = true;
		} catch (final PackageManager.NameNotFoundException e) {
			found = false;
		}

		return found;
	}
}
