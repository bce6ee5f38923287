/*
 * Shows an about screen whose version line is formatted from two strings and the installed
 * package's version name, with an OK button that closes the screen.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

public class MctAboutActivity extends MctBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bE);

		setActionBarTitleRes(R.string.mc);

		TextView tvVersion = (TextView) findViewById(R.id.gS);
		// Format string kd receives string dY and the version name as its two arguments.
		tvVersion.setText(String.format(getString(R.string.kd),
				getString(R.string.dY), getVersionName()));

		Button btnOk = (Button) findViewById(R.id.ae);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private String getVersionName() {
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the package lookup fails, pInfo stays null and "1.0.0" is shown instead.
		return pInfo != null ? pInfo.versionName : "1.0.0";
	}

	@Override
	protected final Object getLogTag() {
		return "MCT_AboutPage";
	}
}
