/*
 * Opens the profile part of sign-up. Yes starts the profile information step with the same
 * SignUpObject, while No or Back finishes this screen as CANCELED. An OK or CANCELED coming back
 * from the later step is copied onto this screen's result, and the screen finishes, so the outcome
 * travels on up the chain of sign-up screens.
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

public class SignUpFlowProfileIntroduction extends NabBaseActivity {

    private static String TAG = SignUpFlowProfileIntroduction.class
            .getSimpleName();

    SignUpObject signUpObject;

    @Inject
    protected ActivityLauncher mActivityLauncher;

    @Inject
    protected NabUtil mNabUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InjectedApplication) this.getApplicationContext()).inject(this);
        // Must precede setContentView, which comes next, for the window feature to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cl);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes other than OK and CANCELED are ignored, leaving this screen open.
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
    }

    @Override
    public void initView() {
        Button yes = (Button) findViewById(R.id.iU);
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The SignUpObject from this screen's intent is passed on unchanged.
                mActivityLauncher
                        .launchSignUpProfileInformation(SignUpFlowProfileIntroduction.this,
                                signUpObject);
            }
        });

        Button no = (Button) findViewById(R.id.iV);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike the information and setup screens, which consume Back, this screen ends with
        // CANCELED on Back. Other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
