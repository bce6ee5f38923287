package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

/** The user's own profile as buddies see it. */
public class ProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        setActionBarTitle(R.string.profile_title);
        TextView text = new TextView(this);
        text.setPadding(24, 24, 24, 24);
        text.setText(R.string.profile_title);
        setContentView(text);
    }
}
