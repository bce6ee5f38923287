/*
 * Introduction screen whose start button opens ProfileInformation and finishes itself, so this
 * screen is not left behind the form. The action bar home item and the back key both lead to
 * NabSettingsActivity through one helper that also finishes this screen.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;

import javax.inject.Inject;

public class ProfileIntroduction extends AbstractLauncherActivity{


    @Inject
    protected ActivityLauncher mActivityLauncher;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_introduction);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        setActionBarTitle(R.string.profile_title);
        Button sendProilebtn = (Button) findViewById(R.id.start_profile_button);

        sendProilebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileIntroduction.this, ProfileInformation.class);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    protected void setUpViews(final Constants.AuthResponseStage authResponseStage, final boolean isBackGround) {

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            openNabSettings();
        }
        // Returns true for every item, so every menu item is reported as handled, not only home.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super runs first and its result is returned; the back key then also opens the settings
        // screen.
        boolean result = super.onKeyDown(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                openNabSettings();
                break;
        }
        return result;
    }

    private void openNabSettings(){
        Intent nabSettings = new Intent(this, NabSettingsActivity.class);
        // CLEAR_TOP removes any activities above an existing NabSettingsActivity in the task, and
        // finish closes this one, so the settings screen ends up on top.
        nabSettings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(nabSettings);
        finish();
    }

    @Override
    protected void refreshViews(final boolean isBackGround) {

    }
}
