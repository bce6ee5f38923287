package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.ui.R;

/**
 * Shown after sign-in while the app connects: the splash logo until the authentication answers,
 * then the home screen (MainMenuActivity) with the extras this screen was started with.
 */
public class SplashConnectingActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getExited()) {
            setContentView(R.layout.nab_splash_logo);
        }
    }

    @Override
    protected void setUpViews(Constants.AuthResponseStage authResponseStage, boolean configLoaded) {
        Intent intent = new Intent(this, MainMenuActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void refreshViews(boolean configLoaded) {
    }
}
