package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bridato.syncdrive.android.ui.R;

/**
 * Asks for another phone number of the account. A valid number goes back to the caller with
 * result code 4 in "mobile_number"; back cancels.
 */
public class EnterTelephoneNumber extends BaseActivity implements View.OnClickListener {

    public static final int RESULT_NUMBER_ENTERED = 4;
    private EditText numberInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        setActionBarTitle(R.string.enter_number_title);
        numberInput = new EditText(this);
        numberInput.setInputType(InputType.TYPE_CLASS_PHONE);
        numberInput.setHint(R.string.enter_number_hint);
        Button ok = new Button(this);
        ok.setText(R.string.ok);
        ok.setOnClickListener(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(numberInput);
        layout.addView(ok);
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        String number = numberInput.getText().toString().trim();
        if (number.length() == 0 || !PhoneNumberUtils.isGlobalPhoneNumber(number)) {
            numberInput.setError(getString(R.string.enter_number_invalid));
            return;
        }
        setResult(RESULT_NUMBER_ENTERED, new Intent().putExtra("mobile_number", number));
        finish();
    }
}
