package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

/** The step of the profile set-up that lets the user's contacts be matched as buddies. */
public class BuddiesSetupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        setActionBarTitle(R.string.buddies_setup_title);
        TextView text = new TextView(this);
        text.setPadding(24, 24, 24, 24);
        text.setText(R.string.buddies_setup_title);
        setContentView(text);
    }
}
