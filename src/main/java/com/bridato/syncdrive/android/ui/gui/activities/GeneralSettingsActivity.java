package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

/** The general settings of the profile screens. */
public class GeneralSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        setActionBarTitle(R.string.general_settings_title);
        TextView text = new TextView(this);
        text.setPadding(24, 24, 24, 24);
        text.setText(R.string.general_settings_title);
        setContentView(text);
    }
}
