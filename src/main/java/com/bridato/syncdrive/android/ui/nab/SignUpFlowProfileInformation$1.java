/*
 * Handles a click on the profile screen's next button. If the first name, last name or phone is
 * blank, it opens a missing-field dialog. If the phone fails isValidMdn, it shows a short toast.
 * Otherwise it saves the contact and launches the profile setup step.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.view.View;
import android.widget.Toast;

import com.bridato.syncdrive.android.ui.R;

class SignUpFlowProfileInformation$1 implements View.OnClickListener {
	final SignUpFlowProfileInformation activity;

	SignUpFlowProfileInformation$1(SignUpFlowProfileInformation activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		if ((activity.first_name.getText().length() == 0) || (activity.last_name.getText().length() == 0) || (activity.getPhoneNumber().length() == 0)) {
			activity.launchMissingFieldDialog(activity.getString(R.string.cG), activity.getString(R.string.cF), null, activity.getString(R.string.ni), new SignUpFlowProfileInformation$1$1(this));
			return;
		}
		// The trimmed selection is checked, so spaces around it do not count toward its length.
		if (activity.isValidMdn(activity.getPhoneNumber().toString().trim())) {
			activity.addProfileInformationToDB();
			activity.mActivityLauncher.launchSignUpProfileSetup(activity, activity.signUpObject);
			return;
		}
		activity.mToastFactory.makeText(R.string.mu, Toast.LENGTH_SHORT).show();
	}
}
