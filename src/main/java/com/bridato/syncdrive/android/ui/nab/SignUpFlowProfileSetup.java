/*
 * Last profile screen before the e-mail step; its one next button starts that step with the
 * SignUpObject unchanged. An OK or CANCELED returned from there becomes this screen's own result
 * before it finishes, so the outcome passes back through the earlier profile screens. Every key,
 * Back included, is consumed, so only a returned result closes this screen.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.model.nab.model.SignUpObject;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;

import javax.inject.Inject;

public class SignUpFlowProfileSetup extends NabBaseActivity {
	private static String TAG = "SignUpFlowProfileSetup";

	SignUpObject signUpObject;

	@Inject
	protected NabUtil mNabUtil;

	@Inject
	protected ActivityLauncher mActivityLauncher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((InjectedApplication) this.getApplicationContext()).inject(this);
		// Has to come before setContentView for the window feature to apply.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cm);
	}

	/**
	 * Codes other than OK and CANCELED leave this screen open.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		} else if (resultCode == RESULT_CANCELED) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void getActivityExtras() {
		signUpObject = getIntent().getExtras().getParcelable(
				"sign_up_object_13_5");
		// Logged at debug level so the object handed between steps can be followed in the log.
		mLog.d(TAG, "getActivityExtras In signUpObject %s",
				signUpObject);
	}

	@Override
	public void initView() {
		Button next = (Button) findViewById(R.id.iZ);
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// the profile steps follow the data classes, so the e-mail step comes next (the data
				// classes again would open the profile steps again)
				mActivityLauncher.launchNewSignUpFlowEmailActivity(SignUpFlowProfileSetup.this, signUpObject);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for every key, Back included, consumes it, so the user cannot step back
		// from here.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		default:
			return true;
		}
	}

}
