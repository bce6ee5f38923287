/*
 * Records the negative button on the preference and then dismisses, so onDialogClosed receives
 * false and nothing is stored.
 */
package com.galsavik.mhood.services.api.preferences;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {

	final JioListPreference preference;

	NegativeClickListener(JioListPreference preference) {
		this.preference = preference;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		preference.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
		dialog.dismiss();
	}	
}
