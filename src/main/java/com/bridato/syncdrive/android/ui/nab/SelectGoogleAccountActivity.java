package com.bridato.syncdrive.android.ui.nab;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.nab.model.SignUpObject;
import com.bridato.syncdrive.android.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-up step: the user picks which of the device's Google accounts have their contacts backed
 * up. Each choice is kept in "google_contacts_pref" (account name: true or false), where the
 * contact statistics read it; then the e-mail step follows.
 */
public class SelectGoogleAccountActivity extends NabBaseActivity {

    protected SignUpObject signUpObject;
    private final List<CheckBox> accountBoxes = new ArrayList<CheckBox>();

    @Override
    public void getActivityExtras() {
        signUpObject = getIntent().getParcelableExtra("sign_up_object_13_5");
    }

    @Override
    public void initView() {
        SharedPreferences prefs = getSharedPreferences("google_contacts_pref", Context.MODE_PRIVATE);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.google_accounts_title);
        layout.addView(title);
        for (String account : mNabUtil.getGoogleAccount()) {
            CheckBox box = new CheckBox(this);
            box.setText(account);
            box.setChecked(prefs.getBoolean(account, true));
            accountBoxes.add(box);
            layout.addView(box);
        }
        Button next = new Button(this);
        next.setText(R.string.mdn_login_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelection();
                onNext();
            }
        });
        layout.addView(next);
        setContentView(layout);
    }

    void saveSelection() {
        SharedPreferences.Editor editor = getSharedPreferences("google_contacts_pref", Context.MODE_PRIVATE).edit();
        for (CheckBox box : accountBoxes) {
            editor.putBoolean(box.getText().toString(), box.isChecked());
        }
        editor.commit();
    }

    protected void onNext() {
        mActivityLauncher.launchNewSignUpFlowEmailActivity(this, signUpObject);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back in the e-mail step (back_key_action 1) returns here; any other result ends the step.
        if (data == null || data.getIntExtra("back_key_action", 0) != 1) {
            setResult(resultCode);
            finish();
        }
    }
}
