/*
 * Receives the outcome of the contacts sync that precedes logout. On success it performs the same
 * preference writes, cloud-account removal and logout task as the immediate path, using the
 * selection string captured before the sync. On abort it asks the fragment to show a second
 * warning, which carries that same string forward.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.bridato.syncdrive.android.model.util.sync.SyncUtils.ContactsSyncCallback;

class SlidingMenuFragment$3 implements ContactsSyncCallback {
	final SlidingMenuFragment fragment;
	final Activity activity;
	final String dataClassesSelection;

	SlidingMenuFragment$3(SlidingMenuFragment fragment, Activity activity, String dataClassesSelection) {
		this.fragment = fragment;
		this.activity = activity;
		this.dataClassesSelection = dataClassesSelection;
	}

	@Override
	public final void onContactsSyncFinished() {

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

	@Override
	public final void onContactsSyncAborted() {
		fragment.showDataClassWarning(activity, dataClassesSelection);
	}
}
