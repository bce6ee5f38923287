/*
 * Chooses between an immediate logout and a contacts sync that runs first. Both paths carry the
 * same comma-joined selection string into shared preferences. The deferred path hands that string
 * to the SlidingMenuFragment$3 callback, which repeats the same preference writes and logout once
 * the sync finishes, or asks for a second warning if the sync is aborted.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.torsavio.android.sync.provider.Dataclasses;
import com.bridato.syncdrive.android.model.nab.Util.SyncContactsTask;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;

/**
 * Positive button of the logout confirmation. It does nothing unless R.bool.t is set. It builds
 * the selection of data classes; if contacts are selected and have pending items, it syncs them
 * before logging out, and otherwise it logs out now.
 */
class SlidingMenuFragment$2 implements DialogInterface.OnClickListener {
	final SlidingMenuFragment fragment;
	final Activity activity;

	SlidingMenuFragment$2(SlidingMenuFragment fragment, Activity activity) {
		this.fragment = fragment;
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		dialog.cancel();

		if (fragment.getResources().getBoolean(R.bool.t)) {
			DataClass[] dataClasses = DataClass.getDataClasses(activity, fragment.mApiConfigManager, fragment.mNabUtil,
					fragment.mBaInstalledHelper, fragment.mBaseActivityUtils, fragment.mAuthenticationStorage);
			StringBuilder dataClassesSelection = new StringBuilder();
			// Joins the type of each selected data class in array order, with a comma only between
			// entries. For example, selected types a and b give "a,b"; with nothing selected the
			// string is empty.
			for (int i = 0; i < dataClasses.length; i++) {
				if (dataClasses[i].selected) {
					if (dataClassesSelection.length() > 0 && (i < dataClasses.length)) {
						dataClassesSelection.append(",");
					}
					dataClassesSelection.append(dataClasses[i].type);
				}
			}

			boolean isSyncContactsRightNow = false;

			if (fragment.mApiConfigManager.isContactsEnabled()) {
				String classes = dataClassesSelection.toString();
				// This is a plain substring test on the joined string, so it matches when any
				// selected type contains "contacts.sync".
				if(classes.contains("contacts.sync")){
					Dataclasses.DataclassStatistics cs = Dataclasses.DataclassStatistics.getByDataclassName(fragment.getActivity().getContentResolver(), "contacts");
					// With no statistics row or zero pending items there is nothing to sync, so
					// logout proceeds at once.
					if(cs!=null && cs.getPendingItemsCount()>0){
						isSyncContactsRightNow = true;
					}
				}
			}

			if (isSyncContactsRightNow) {
				// The selection is frozen into a final string, so the callback logs out with
				// exactly the value computed here.
				final String dataClassesSelectionPerCallback = dataClassesSelection.toString();

				Dialog syncDialog = fragment.mDialogFactory.createProgressDialog(fragment.getActivity(), true, fragment.getString(R.string.dE), null);
				new SyncContactsTask(fragment.mLog, activity, fragment.mNabUtil,
						new SlidingMenuFragment$3(fragment, activity, dataClassesSelectionPerCallback), syncDialog, fragment.mApiConfigManager).execute();

			} else {
				// Clears both tokens, sets the logout flag and records the selection. commit
				// writes synchronously, so the values are stored before the cloud account is
				// removed and the logout task starts.
				SharedPreferences.Editor editor = activity.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE).edit();
				editor.putString("sl_token", null);
				editor.putString("refresh_token", null);
				editor.putBoolean("logout", true);
				editor.putString("selected_dataclasses", dataClassesSelection.toString());
				editor.commit();

				fragment.mNabUiUtils.removeCloudAccount();

				/* call the logout task */
				fragment.mLogOutTaskFactory.create(activity, false, null, false).execute();
			}
		}
	}
}
