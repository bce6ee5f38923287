package com.galsavik.mhood.services.api.preferences;

/**
 * API for the user of JioListPreference, in case special actions are needed
 * when an entry is selected in the list.
 */
public interface JioListPreference$OnItemClickListener {
	/**
	 * Called on every tap in the list, before the dialog is confirmed.
	 */
	void onItemSelected();
}
