package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.ToolsFragment;

/** The tools screen of the side menu: restore, content transfer, contacts clean-up and history. */
public class ToolsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        setContentView(R.layout.i);
        setActionBarTitle(R.string.iB);
        enableSlidingMenu(R.string.iB);
        if (savedInstanceState == null) {
            ToolsFragment fragment = new ToolsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.eV, fragment).commit();
        }
    }
}
