/*
 * Lets the user choose the sync interval from three radio buttons and stores it as
 * "sync.interval.seconds". onCreateView checks the button that matches the current interval from
 * SyncConfigurationPrefHelper. onOk maps the checked button back to seconds, creates or updates
 * the setting, tells the host's settings fragment and closes in dialog mode.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torsavio.android.sync.provider.Settings.SettingsTable;
import com.torsavio.android.sync.utils.ContentProviderUtils;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.minonia.util.Log;

import javax.inject.Inject;

public class SettingsIntervalDialog extends AbsSettingsDialogFragment<NabSettingsActivity> {
	private static final String TAG = "SettingsIntervalDialog";

	RadioGroup group;
	@Inject
	SyncConfigurationPrefHelper mSyncConfigurationPrefHelper;
	@Inject
	Log mLog;
	@Inject
	BaseActivityUtils mBaseActivityUtils;

	public SettingsIntervalDialog() {
		super();
	}

	/**
	 * @param title
	 *            the displayed title
	 */
	public SettingsIntervalDialog(final String title) {
		super(title);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.cP,
				container, false);
		if(mBaseActivityUtils.isTablet())
			contentView.findViewById(R.id.fR).setVisibility(View.VISIBLE);
		group = (RadioGroup) contentView.findViewById(R.id.fS);

		int interval = mSyncConfigurationPrefHelper.getSyncInterval();
		mLog.e(TAG, "interval = %d", interval);
		// Any interval not listed falls back to lK; for example, 7200 checks the same button as
		// 3600.
		int selectedButtonId = R.id.lK;
		switch (interval) {
		case -86400:
			selectedButtonId = R.id.lM;
			break;
		case 3600:
			selectedButtonId = R.id.lK;
			break;
		case 86400:
			selectedButtonId = R.id.lL;
			break;
		default:
			break;
		}

		// Every id chosen above must exist inside the radio group, or btn is null.
		RadioButton btn = (RadioButton) group.findViewById(selectedButtonId);
		btn.setChecked(true);

		if(!getShowsDialog()){
			// make buttons visible
			contentView.findViewById(R.id.bR).setVisibility(View.VISIBLE);
			contentView.findViewById(android.R.id.button1).setOnClickListener(this);
			contentView.findViewById(android.R.id.button2).setOnClickListener(this);
		}
		return contentView;
	}

	@Override
	public void onOk() {
		ContentValues value = new ContentValues();
		value.put("name", "sync.interval.seconds");
		// If no button is checked, getCheckedRadioButtonId returns -1 and -1 is stored.
		int interval = -1;
		int id = group.getCheckedRadioButtonId();
		if (id == R.id.lK) {
			interval = 3600;
		} else if (id == R.id.lL) {
			interval = 86400;
		} else if (id == R.id.lM) {
			interval = -86400;
		}
		Integer oldVal = SettingsTable.getIntSetting(mActivity.getContentResolver(),
				"sync.interval.seconds");
		// A missing setting is created. An existing one is updated by name, and the affected row
		// count is logged.
		if (oldVal == null) {
			ContentProviderUtils.createOrUpdateSetting(mActivity.getContentResolver(),
					"sync.interval.seconds", interval);
		} else{
		value.put("value", interval);
		int result = SettingsTable.updateSettingByName(
				mActivity.getContentResolver(),
				"sync.interval.seconds",
				value);
		mLog.e(TAG, "result = %d - (%s)", result, value);
		}
		// getSettingsFragment() must not be null here; unlike the email dialog, this call is
		// unchecked.
		mActivity.getSettingsFragment().onIntervalSettingUpdated();
		
		if(getShowsDialog())
			dismiss();
	}

}
