/*
 * Screen where the user enters an access code and checks it through a NAB service call. onCreate
 * sets the layout and builds a service handler that reports back to this activity, and initView
 * binds the input field and both buttons. Verify trims the input, shows a progress dialog and
 * calls VALIDATE_PROFILE_MDN. On success it shows a toast, updates the profile MDN settings with
 * 0, opens profile settings and finishes. On failure it shows the error on the UI thread.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandlerFactory;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.nab.NabBaseActivity;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayer;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class AccessCodeActivity extends NabBaseActivity implements
		View.OnClickListener, NabResultHandler {

	@Inject
	NabSyncServiceHandlerFactory mNabSyncServiceHandlerFactory;

	@Inject
	protected ActivityLauncher mActivityLauncher;

	@Inject
	ErrorDisplayFactory mErrorDisplayerFactory;

	@Inject
	protected DialogFactory mDialogFactory;

	@Inject
	protected NabUtil mNabUtil;

	@Inject
	ToastFactory mToastFactory;

	private NabSyncServiceHandler nabSyncServiceHandler;

	EditText accessCodeInput;

	Button verifyButton, profileSettingsButton;
	ErrorDisplayer errorDisplayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.x);
		nabSyncServiceHandler = mNabSyncServiceHandlerFactory
				.newNabSyncServiceHandler(this);
	}

	@Override
	public void initView() {

		accessCodeInput = (EditText) findViewById(R.id.e);
		verifyButton = (Button) findViewById(R.id.fN);
		profileSettingsButton = (Button) findViewById(R.id.lb);
		verifyButton.setOnClickListener(this);
		profileSettingsButton.setOnClickListener(this);

	}


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is ignored: any OK or CANCELED result is passed back and closes this
        // screen, and other result codes leave it open.
        if (resultCode == RESULT_OK) {
        	setResult(RESULT_OK);
        	finish();
      
        }else if (resultCode == RESULT_CANCELED) {
        	setResult(RESULT_CANCELED);
        	finish();
      
        }
    }
    

	@Override
	public void getActivityExtras() {
		getIntent().getExtras();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fN) {

			// Input made only of spaces counts as empty, so it gets the toast and no service call.
			if (!TextUtils.isEmpty(accessCodeInput.getText().toString()
					.trim())) {

				showProgressDialog("Verifying access code..");

				// The trimmed code is sent under the "param_access_code" key.
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put(
						"param_access_code",
						accessCodeInput.getText().toString().trim());
				System.out.println("profile Validation PARAM_VALIDATE_ACCESS_CODE");
				nabSyncServiceHandler.makeServiceCall(
						NabActions.VALIDATE_PROFILE_MDN, params);
			} else {
				mToastFactory.makeText("Please enter access code.", Toast.LENGTH_SHORT).show();
			}

		} else if (v.getId() == R.id.lb) {
			// The profile settings button opens settings and closes this screen without verifying
			// anything.
			mActivityLauncher.launchProfileSettings(AccessCodeActivity.this);
			finish();
		}

	}

	@Override
	public void onNabCallSuccess(NabActions action,
			Map<String, Object> results) {

		// Only VALIDATE_PROFILE_MDN is handled; for any other action the progress dialog stays
		// open.
		switch (action) {
		case VALIDATE_PROFILE_MDN:
			dismissProgressDialog();
		
			mToastFactory.makeText("Access Code verified.", Toast.LENGTH_SHORT).show();
			mNabUtil.updateBuddyProfileMdnSettings(0);
			mActivityLauncher.launchProfileSettings(AccessCodeActivity.this);
			finish();
			
			break;
		}
	}
	
	@Override
	public void onNabCallFail(final NabException exception) {

		// A new displayer is built on each failure before the runnable is posted, so the runnable
		// always finds one set.
		this.errorDisplayer = mErrorDisplayerFactory.newErrorDisplayer(this);
        runOnUiThread(new AccessCodeActivity$1(this, exception));

	}

}
