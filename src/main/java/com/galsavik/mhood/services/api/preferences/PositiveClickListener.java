/*
 * Records the positive button on the preference before dismissing, so onDialogClosed receives true
 * and can store the selected entry.
 */
package com.galsavik.mhood.services.api.preferences;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener {

	final JioListPreference preference;

	PositiveClickListener(JioListPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		preference.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		dialog.dismiss();
	}		
}
