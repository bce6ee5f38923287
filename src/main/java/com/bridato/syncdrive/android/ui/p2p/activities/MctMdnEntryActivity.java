/*
 * Asks for a phone number, prefilled from the SIM line number or else a saved manual entry, and
 * checks it when Enter is pressed. A number of at least ten digits that passes the roaming and
 * network check is saved under manual_mdn and finishes with RESULT_OK. A failed network check
 * opens a warning screen, and a number that is too short shows a toast. The result is preset to
 * RESULT_CANCELED, so backing out reports a cancel.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningResultActivity;
import com.minonia.dc.DataCollectionWrapper;

import javax.inject.Inject;

public class MctMdnEntryActivity extends MctBaseActivity implements View.OnKeyListener {

    @Inject
    DataCollectionWrapper mDataCollectionWrapper;

    private TextView mdnInput = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so the number can be typed straight away.
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        setContentView(R.layout.mct_mdn_entry);

        mdnInput = (TextView) findViewById(R.id.mdn_input);
        mdnInput.setOnKeyListener(this);

        // An empty or missing line number falls back to the manual_mdn preference; if both are
        // empty, the field stays blank.
        final String mdn = stripNonDigits(mTelephonyManager.getLine1Number());
        if (!TextUtils.isEmpty(mdn)) {
            mdnInput.setText(mdn);
        } else {
            final String manualMdn = mPreferencesEndPoint.getString("manual_mdn");
            if (!TextUtils.isEmpty(manualMdn)) {
                mdnInput.setText(manualMdn);
            }
        }

        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_MdnEntryTarget";
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Only the Enter key-down is handled and consumed; other keys return false so the field
        // still receives them.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            final String subscriberMdn = stripNonDigits(mdnInput.getText().toString().trim());
            // Digits are counted after stripping, e.g. "(12) 345-6789" gives 10 digits and passes,
            // while "555-1234" gives 7 and fails.
            final boolean isValidMdn = subscriberMdn != null && subscriberMdn.length() >= 10;
            mLog.log(getLogTag().toString(), "isValidMdn(%s): %b", subscriberMdn, isValidMdn);
            if (isValidMdn) {
                if (isValidNetwork(subscriberMdn)) {
                    mLog.log(getLogTag().toString(), "persistManualMdn(%s)", subscriberMdn);
                    mPreferencesEndPoint.putString("manual_mdn", subscriberMdn);

                    mLog.log(getLogTag().toString(), "persistManualMdn(%s): Calling DataCollectorHandler.populate for %s", subscriberMdn, subscriberMdn);

                    synchronized (mDataCollectionWrapper) {
                    }

                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    // Display Network Warning
                    mLog.log(getLogTag().toString(), "showAcmeNetworkError");
                    final String title = getString(R.string.mct_network_error_title);
                    final String body = getString(R.string.mct_network_error_body);
                    final Intent intent = new Intent(getApplicationContext(), WarningResultActivity.class);
                    intent.putExtra("TITLE_FULL", title);
                    intent.putExtra("BODY_FULL", body);
                    // This request code must match the case in onActivityResult, which finishes
                    // this screen when the warning returns RESULT_OK.
                    startActivityForResult(intent, 49502);
                }
            } else {
                Toast.makeText(getApplicationContext(), R.string.mct_invalid_mdn, Toast.LENGTH_LONG).show();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
        case 49502:
            // Finishing here sets no result, so the caller still sees the preset RESULT_CANCELED.
            // Any other warning result leaves the entry open for another try.
            if (resultCode == RESULT_OK) {
                finish();
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, intent);
            break;
        }
    }

}
