package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

/** A buddy's profile, named by the "profilename" extra. */
public class ProfileViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        String name = getIntent().getStringExtra("profilename");
        setActionBarTitle(name != null ? name : getString(R.string.profile_title));
        TextView text = new TextView(this);
        text.setPadding(24, 24, 24, 24);
        text.setText(name);
        setContentView(text);
    }
}
