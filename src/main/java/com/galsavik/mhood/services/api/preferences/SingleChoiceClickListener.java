/*
 * Handles taps on dialog list items by storing the tapped index on the preference, where it waits
 * for the positive button, and then notifies the item listener if one is set.
 */
package com.galsavik.mhood.services.api.preferences;

import android.content.DialogInterface;

class SingleChoiceClickListener implements DialogInterface.OnClickListener {
	
	final JioListPreference preference;

	SingleChoiceClickListener(JioListPreference preference) {
		this.preference = preference;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
    	preference.selectedIndex = which;
    	if (preference.itemClickListener != null) {
    		JioListPreference$OnItemClickListener listener = preference.itemClickListener;
    		preference.getEntries()[preference.selectedIndex].toString();
    		preference.getEntryValues()[preference.selectedIndex].toString();
    		listener.onItemSelected();
    	}
	}	
}
