/*
 * Hosts SignUpFlowSelectDataClassesFragment in the content area and hands it the SignUpObject from
 * the intent as an argument. The SignUpObject is kept across recreation through the saved instance
 * state. A returned OK or CANCELED for EXIT_ON_PROVISION closes the screen with that same code.
 * Back goes to the fragment first; only when the fragment does not consume it is a cancel result
 * set before default handling runs.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Window;

import com.bridato.syncdrive.android.model.nab.model.SignUpObject;
import com.bridato.syncdrive.android.ui.nab.fragments.SignUpFlowSelectDataClassesFragment;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;

public class SignUpFlowStepDataClasses extends NabBaseActivity {

	private SignUpObject signUpObject;
	private SignUpFlowSelectDataClassesFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		FragmentManager fm = getSupportFragmentManager();
		// An empty container means a first start. After recreation the FragmentManager has already
		// restored the fragment, so only its reference is fetched again and the intent is not
		// read.
		if (fm.findFragmentById(android.R.id.content) == null) {
			signUpObject = getIntent().getExtras().getParcelable("sign_up_object_13_5");
			fragment = new SignUpFlowSelectDataClassesFragment();
			Bundle args = new Bundle();
			args.putParcelable("sign_up_object_13_5", signUpObject);
			fragment.setArguments(args);
			fm.beginTransaction().replace(android.R.id.content, fragment)
					.commit();
		} else {
			fragment = (SignUpFlowSelectDataClassesFragment) fm.findFragmentById(android.R.id.content);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("sign_up_object_13_5", signUpObject);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// On recreation this runs after onCreate and restores signUpObject, which the else branch
		// in onCreate leaves unset.
		signUpObject = savedInstanceState.getParcelable("sign_up_object_13_5");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// As the other steps do: OK or CANCELED from the next step that this screen started (the
		// e-mail or profile step) is relayed upward and closes it; the fragment's own requests
		// reach the fragment through super.
		if (requestCode == ActivityLauncher.EXIT_ON_PROVISION
				&& (resultCode == RESULT_OK || resultCode == RESULT_CANCELED)) {
			setResult(resultCode);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (null != fragment) {
				if (fragment.onBack()) {
					return true;
				}
			}
			// No break follows, so execution falls into default, and super.onKeyDown still does
			// the usual Back handling after the result is set.
			setResultData(RESULT_CANCELED, 1);
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void initView() {
	}
}
