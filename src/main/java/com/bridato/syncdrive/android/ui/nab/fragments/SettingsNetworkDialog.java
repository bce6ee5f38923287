package com.bridato.syncdrive.android.ui.nab.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torsavio.android.sync.provider.Settings.SettingsTable;
import com.torsavio.android.sync.utils.ContentProviderUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Chooses the network that backups use: Wi-Fi only (setting "is.wifi.on" 1) or Wi-Fi and mobile
 * data (0).
 */
public class SettingsNetworkDialog extends AbsSettingsDialogFragment<NabSettingsActivity> {
	private static final String TAG = "SettingsNetworkDialog";

	RadioGroup group;
	@Inject
	Log mLog;
	@Inject
	BaseActivityUtils mBaseActivityUtils;

	public SettingsNetworkDialog() {
		super();
	}

	/**
	 * @param title
	 *            the displayed title
	 */
	public SettingsNetworkDialog(final String title) {
		super(title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.settings_network, container, false);
		group = (RadioGroup) contentView.findViewById(R.id.network_group);
		Integer wifiOnly = SettingsTable.getIntSetting(mActivity.getContentResolver(), "is.wifi.on");
		int selectedButtonId = (wifiOnly == null || wifiOnly == 1) ? R.id.network_wifi_only : R.id.network_wifi_and_mobile;
		((RadioButton) group.findViewById(selectedButtonId)).setChecked(true);
		if (!getShowsDialog()) {
			contentView.findViewById(R.id.bR).setVisibility(View.VISIBLE);
			contentView.findViewById(android.R.id.button1).setOnClickListener(this);
			contentView.findViewById(android.R.id.button2).setOnClickListener(this);
		}
		return contentView;
	}

	@Override
	public void onOk() {
		int wifiOnly = group.getCheckedRadioButtonId() == R.id.network_wifi_and_mobile ? 0 : 1;
		ContentProviderUtils.createOrUpdateSetting(mActivity.getContentResolver(), "is.wifi.on", wifiOnly);
		mLog.d(TAG, "is.wifi.on = %d", wifiOnly);
		mActivity.getSettingsFragment().onNetworkSettingUpdated();
		if (getShowsDialog())
			dismiss();
	}
}
