package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.Activity;

/**
 * A WarningActivity started for a result: its button closes it with RESULT_OK, back with
 * RESULT_CANCELED, so the caller's onActivityResult goes on from there.
 */
public class WarningResultActivity extends WarningActivity {

    @Override
    public void finish() {
        if (!isResultSet) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

    private boolean isResultSet;

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        isResultSet = true;
        super.onBackPressed();
    }
}
