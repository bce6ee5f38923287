/*
 * Acts as the positive button of the warning shown after a contacts sync is aborted. It dismisses
 * the dialog and logs out anyway: it clears the stored tokens, sets the logout flag, saves the
 * captured data-class selection, removes the cloud account and starts the logout task, in the same
 * order as the other logout paths.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class SlidingMenuFragment$4 implements DialogInterface.OnClickListener {
	final SlidingMenuFragment fragment;
	final Activity activity;
	final String dataClassesSelection;

	SlidingMenuFragment$4(SlidingMenuFragment fragment, Activity activity, String dataClassesSelection) {
		this.fragment = fragment;
		this.activity = activity;
		this.dataClassesSelection = dataClassesSelection;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		dialog.cancel();

		SharedPreferences.Editor editor = activity.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE).edit();
		editor.putString("sl_token", null);
		editor.putString("refresh_token", null);
		editor.putBoolean("logout", true);
		editor.putString("selected_dataclasses", dataClassesSelection);
		editor.commit();

		fragment.mNabUiUtils.removeCloudAccount();

		/* call the logout task */
		fragment.mLogOutTaskFactory.create(activity, false, null, false).execute();

	}
}
