package com.bridato.syncdrive.android.ui.nab;

import android.app.Activity;

/**
 * Sign-up step after the account was created on the server: adds the app's sync account on the
 * device and answers RESULT_OK once it exists.
 */
public class AddAccountActivity extends NabBaseActivity {

    @Override
    public void initView() {
        mNabUiUtils.addAccount();
        setResult(mNabUiUtils.isCloudAccountCreated() ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }
}
