package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

/** The about page of the settings: the app's name and version. */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        setActionBarTitle(R.string.about_title);
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            mLog.d("AboutActivity", "no package info");
        }
        TextView text = new TextView(this);
        text.setPadding(24, 24, 24, 24);
        text.setText(getString(R.string.about_version, getString(R.string.app_name), version));
        setContentView(text);
    }
}
