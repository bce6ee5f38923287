package com.bridato.syncdrive.android.ui.p2p.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.mctService.MediaTransferService;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.widget.DialogButtons;
import com.bridato.syncdrive.android.ui.gui.widget.DialogTitle;

/**
 * Asks whether to cancel the running restore; MediaTransferService opens it for its
 * "confirm_cancel" action, as it opens ResumeRestoreActivity for "confirm_resume".
 */
public class CancelRestoreActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aO);

		((DialogTitle) findViewById(R.id.md)).setTitleRes(R.string.cancel_transfer_title);

		TextView text = (TextView) findViewById(R.id.dO);
		text.setText(R.string.cancel_transfer_message);

		DialogButtons buttons = (DialogButtons) findViewById(R.id.bR);
		buttons.setPositiveButton(getString(R.string.cancel_transfer_positive), this);
		buttons.setNegativeButton(getString(R.string.cancel_transfer_negative), this);
	}

	@Override
	public void onClick(View v) {
		// The positive button (id dL) cancels the restore in MediaTransferService.
		if (v.getId() == R.id.dL) {
			Intent intent = new Intent(this, MediaTransferService.class);
			intent.setAction("do_cancel");
			startService(intent);
		}
		finish();
	}
}
