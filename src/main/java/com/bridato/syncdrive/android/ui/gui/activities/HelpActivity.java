package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

/** The help page: the app's help text under the help title. */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        setActionBarTitle(R.string.help_title);
        TextView text = new TextView(this);
        text.setPadding(24, 24, 24, 24);
        text.setText(R.string.help_text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
