package com.minonia.vox.android.coreservicestransfer.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads a private preferences file and collects changes until commit.
 */
public class SharedPreferencesManager {
	private final SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	public SharedPreferencesManager(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private SharedPreferences.Editor edit() {
		if (editor == null) {
			editor = prefs.edit();
		}
		return editor;
	}

	public final String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public final boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public final void putString(String key, String value) {
		edit().putString(key, value);
	}

	public final void putBoolean(String key, boolean value) {
		edit().putBoolean(key, value);
	}

	public final void remove(String key) {
		edit().remove(key);
	}

	public final void clear() {
		edit().clear();
	}

	public final void commit() {
		if (editor != null) {
			editor.commit();
			editor = null;
		}
	}
}
