/*
 * Displays the PIN passed in the "pin" intent extra under its own action bar title.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

public class ContentTransferServerPinActivity extends MctBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.aG);

		setActionBarTitleRes(R.string.dR);

		String pin = getIntent().getStringExtra("pin");
		((TextView) findViewById(R.id.iz)).setText(pin);
	}

	@Override
	protected final Object getLogTag() {
		return "MCT_PinDisplaySource";
	}
}
