package com.bridato.syncdrive.android.ui.atp;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.bridato.syncdrive.android.ui.R;

/**
 * First step of the carrier registration: the phone number and the PIN that the carrier sent for
 * it. Both go on to the registration screen (e-mail and password, then verify and register),
 * with the chosen carrier; Back there returns here with the fields filled in again.
 */
public class AtpVerifyAccountActivity extends SherlockActivity {

    private EditText msisdnView;
    private EditText pinView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView header = new TextView(this);
        header.setText(R.string.atp_verify_header);
        msisdnView = new EditText(this);
        msisdnView.setHint(R.string.atp_verify_msisdn);
        msisdnView.setInputType(InputType.TYPE_CLASS_PHONE);
        msisdnView.setText(getIntent().getStringExtra("userMSISDN"));
        pinView = new EditText(this);
        pinView.setHint(R.string.atp_verify_pin);
        pinView.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinView.setText(getIntent().getStringExtra("userPinCode"));
        Button next = new Button(this);
        next.setText(R.string.atp_verify_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });
        layout.addView(header);
        layout.addView(msisdnView);
        layout.addView(pinView);
        layout.addView(next);
        setContentView(layout);
    }

    void onNext() {
        String msisdn = msisdnView.getText().toString().trim();
        String pin = pinView.getText().toString().trim();
        if (TextUtils.isEmpty(msisdn)) {
            msisdnView.setError(getString(R.string.atp_verify_msisdn));
            return;
        }
        if (TextUtils.isEmpty(pin)) {
            pinView.setError(getString(R.string.atp_verify_pin));
            return;
        }
        Intent intent = new Intent(this, AtpRegistrationActivity.class);
        String carrier = getIntent().getStringExtra("lastSelectedCarrier");
        String opco = getIntent().getStringExtra("lastSelectedOpco");
        intent.putExtra("lastSelectedCarrier", carrier);
        intent.putExtra("lastSelectedOpco", opco != null ? opco : carrier);
        intent.putExtra("userMSISDN", msisdn);
        intent.putExtra("userPinCode", pin);
        if (getIntent().hasExtra("userEmail")) {
            intent.putExtra("userEmail", getIntent().getStringExtra("userEmail"));
        }
        intent.putExtra("userAccountType", getIntent().getStringExtra("userAccountType"));
        startActivity(intent);
        finish();
    }
}
