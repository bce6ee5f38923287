package com.bridato.syncdrive.android.ui.nab;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridato.syncdrive.android.ui.R;

/**
 * Asks for the phone number when the SIM does not tell it: the number is kept as "manual_mdn"
 * (where the login reads it) and the number-and-password login follows. The login's result is
 * this screen's result.
 */
public class JDMdnLogin extends NabBaseActivity {

    private EditText mdnText;

    @Override
    public void initView() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView label = new TextView(this);
        label.setText(R.string.mdn_login_label);
        mdnText = new EditText(this);
        mdnText.setInputType(InputType.TYPE_CLASS_PHONE);
        Button next = new Button(this);
        next.setText(R.string.mdn_login_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });
        layout.addView(label);
        layout.addView(mdnText);
        layout.addView(next);
        setContentView(layout);
    }

    void onNext() {
        String mdn = mdnText.getText().toString().trim();
        if (!mNabUtil.isValidMdn(mdn)) {
            Toast.makeText(this, R.string.mdn_login_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        getSharedPreferences("ch_prefs", Context.MODE_PRIVATE).edit().putString("manual_mdn", mdn).commit();
        mActivityLauncher.launchWifiLogin(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        setResultData(resultCode, data != null ? data.getIntExtra("back_key_action", 0) : 0);
        if (data == null || data.getIntExtra("back_key_action", 0) != 1) {
            finish();
        }
    }
}
