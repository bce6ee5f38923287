package com.minonia.vox.android.coreservicestransfer.sync.client.pim;

import android.text.TextUtils;

/**
 * Plain holder of a data type definition. All fields are public and may be null or zero.
 */
public class TDataType {
	public int type;
	public int subType;
	public String name;
	public int size;
	public String label;
	public String mimeType;
	public String category;
	public String format;
	public String defaultValue;
	public String extra;
	public String description;
	public String key;
	public String alias;
	public boolean readOnly;
	public boolean required;
	
	/**
	 * Compares the data type definitions, ignoring the name and the boolean flags.
	 *
	 * @param aType The data type to compare with
	 *
	 * @return <code>true</code> if the compared fields match
	 */
	public final boolean matches(TDataType aType) {
		// Strings are compared by content through TextUtils.equals, so two nulls match. aType
		// itself must not be null.
		boolean rc = type == aType.type && subType == aType.subType && size == aType.size &&
			TextUtils.equals(label, aType.label) && TextUtils.equals(mimeType, aType.mimeType) &&
			TextUtils.equals(category, aType.category) && TextUtils.equals(format, aType.format) &&
			TextUtils.equals(defaultValue, aType.defaultValue) && TextUtils.equals(extra, aType.extra) &&
			TextUtils.equals(description, aType.description) && TextUtils.equals(key, aType.key) &&
			TextUtils.equals(alias, aType.alias);
		return rc;
	}
}
