/*
 * Edits the email address setting, starting from the value stored in the settings provider. A
 * spinner lists the email accounts on the device behind a placeholder first row, and picking an
 * entry copies it into the text field. On OK, the typed address goes to the host's settings
 * fragment, whose return value decides whether the dialog closes. On tablets with the bool
 * resource p set, the spinner and the add button are hidden and editing is turned off.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.torsavio.android.sync.provider.Settings.SettingsTable;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.bridato.syncdrive.android.ui.nab.adapters.NothingSelectedSpinnerAdapter;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SettingsEmailDialog extends AbsSettingsDialogFragment<NabSettingsActivity> {
	EditText emailAddress;
	@Inject
	BaseActivityUtils mBaseActivityUtils;
	@Inject
	NabUiUtils mNabUiUtils;

	public SettingsEmailDialog() {
		super();
	}

	/**
	 * @param title
	 *            the displayed title
	 */
	public SettingsEmailDialog(final String title) {
		super(title);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.cL,
				container, false);
		Spinner spinner = (Spinner) contentView.findViewById(R.id.iP);

		emailAddress = (EditText) contentView.findViewById(R.id.et);
		// Reading the setting needs mActivity, so onAttach must run before this view is built.
		emailAddress.setText(geteEmailId());
		TextView message = null;
		// message is assigned only on tablets and stays null otherwise, which is why later uses
		// check it.
		if(mBaseActivityUtils.isTablet()){
			message = (TextView) contentView.findViewById(R.id.ef);
			message.setVisibility(View.VISIBLE);
			//hides spinner and button
			Button addEmail = (Button)contentView.findViewById(android.R.id.button1);
			if(mActivity.getResources().getBoolean(R.bool.p)){
				spinner.setVisibility(View.GONE);
				addEmail.setVisibility(View.INVISIBLE);
				//Disable editing
				emailAddress.setEnabled(false);
			}
		}

		// The accounts are copied into a new list so it can be cleared and refilled; both
		// listeners below read this same list.
		final List<NabUiUtils.EmailAddress> emailInfoList = new ArrayList<NabUiUtils.EmailAddress>(mNabUiUtils.getEmailAddressAssociatedwithDevice());
		if(emailInfoList.isEmpty()) {
			spinner.setVisibility(View.GONE);
			if(message != null)
				message.setText(getResources().getString(R.string.gh, ""));
		}
		else {

			//Update adapter if email account is removed in background.
			emailAddress.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Every keystroke queries the device accounts again. Only a change in count
					// rebuilds the spinner: for example, going from 2 accounts to 1 rebuilds it,
					// but swapping one account for another keeps the old entries.
					List<NabUiUtils.EmailAddress> updatedList = mNabUiUtils.getEmailAddressAssociatedwithDevice();
					if(updatedList.size() != emailInfoList.size()){
						spinner.setAdapter(new NothingSelectedSpinnerAdapter(
								new ArrayAdapter<String>(mActivity, R.layout.cM, mNabUiUtils.getListOfEmailAddress(updatedList)),
								R.layout.cN,
								mActivity));
						emailInfoList.clear();
						emailInfoList.addAll(updatedList);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			// Building list of spinner choices
			List<String> list = new ArrayList<String>(emailInfoList.size());
			for (NabUiUtils.EmailAddress address : emailInfoList) {
				list.add(address.email);
			}
			// Array adapter for spinner
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mActivity,
					R.layout.cM, list);

			// attaching data adapter to spinner
			spinner.setAdapter(new NothingSelectedSpinnerAdapter(dataAdapter, R.layout.cN, mActivity));
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(final AdapterView<?> parent,
						final View view, final int position, final long id) {
					// Position 0 is treated as the placeholder row, so the list index is position
					// - 1; for example, position 2 reads emailInfoList.get(1).
					if(position > 0) {
						emailAddress.setText(emailInfoList.get(position -1).email);
					}
				}

				@Override
				public void onNothingSelected(final AdapterView<?> parent) {
					return;
				}
			});
			if(message != null)
				message.setText(getResources().getString(R.string.gh, ""));
		}
		// Embedded mode shows the layout's own buttons and routes them to the base onClick.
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
		String email = emailAddress.getText().toString();
		boolean dismissDialog= false;
		if(mActivity!=null && mActivity.getSettingsFragment()!=null){
			// If the host or its settings fragment is missing, dismissDialog stays false and the
			// dialog remains open.
			dismissDialog= mActivity.getSettingsFragment().onEmailAdressUpdated(email);
		}
		if(dismissDialog && getShowsDialog())
			dismiss();
	}

	private String geteEmailId() {
		return SettingsTable.getStringSetting(mActivity
				.getContentResolver(), "email.address");
	}

}
