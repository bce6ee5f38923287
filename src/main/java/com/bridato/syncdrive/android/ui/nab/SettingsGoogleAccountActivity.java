package com.bridato.syncdrive.android.ui.nab;

import android.app.Activity;

/** The Google account choice of the settings: stores the choice and returns to the settings. */
public class SettingsGoogleAccountActivity extends SelectGoogleAccountActivity {

    @Override
    protected void onNext() {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
