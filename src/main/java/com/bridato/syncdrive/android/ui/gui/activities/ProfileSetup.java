/*
 * Setup screen that asks whether to allow contact matching: allowing opens BuddiesSetupActivity,
 * and skipping lets mActivityLauncher update the user's status and start the home screen. onCreate
 * injects the activity through the application, which must happen before the skip button can use
 * mActivityLauncher.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.ActionBar;
import com.bridato.syncdrive.android.model.Constants.AuthResponseStage;
import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;

import javax.inject.Inject;

public class ProfileSetup extends AbstractLauncherActivity {
    
    private String logTag = ProfileSetup.class.getSimpleName();
    @Inject
    protected ActivityLauncher mActivityLauncher;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InjectedApplication) getApplicationContext()).inject(this);
        setContentView(R.layout.profile_setup_activity);
        //*****Action bar settings start*****//
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        setActionBarTitle(R.string.title_settings);
        //*****Action bar settings end*****//
        Button allowContactMatch = (Button) findViewById(R.id.allow_button);
        Button skipContactMatch = (Button) findViewById(R.id.skip_button);

        allowContactMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent buddiesSetup = new Intent(ProfileSetup.this, BuddiesSetupActivity.class);
                // CLEAR_TOP removes any activities above an existing BuddiesSetupActivity instead
                // of adding a second one; this screen is not finished.
                buddiesSetup.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(buddiesSetup);
            }
        });
        skipContactMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This activity is passed so that the launcher can start the home screen from it.
                mActivityLauncher.updateStatusOfUserAndStartHomeActivity(ProfileSetup.this);
            }
        });
    }


    @Override
    protected void setUpViews(AuthResponseStage connectApiStage, boolean isCancelled) {
        
    }
    @Override
    protected void refreshViews(boolean showCancelredMsg) {
        
    }
}
