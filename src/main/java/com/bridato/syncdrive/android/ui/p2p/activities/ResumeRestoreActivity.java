/*
 * Shows a dialog with the remaining item count from the launching intent and two buttons. A click
 * on the view with id dL asks MediaTransferService to resume through the do_resume action, and any
 * click closes the dialog.
 */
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

public class ResumeRestoreActivity  extends Activity implements View.OnClickListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aO);
		
		((DialogTitle) findViewById(R.id.md)).setTitleRes(R.string.lS);
		
		TextView text = (TextView) findViewById(R.id.dO);
		// A missing remaining_count extra shows as 0.
		int remaining = getIntent().getIntExtra("remaining_count", 0);
		text.setText(getString(R.string.lT, remaining));
		
		DialogButtons buttons = (DialogButtons) findViewById(R.id.bR);
		buttons.setPositiveButton(getString(R.string.lQ), this);
		buttons.setNegativeButton(getString(R.string.lR), this);
	}
	
	@Override
	public void onClick(View v){
		if (v.getId() == R.id.dL){
			Intent intent = new Intent(this, MediaTransferService.class);
			intent.setAction("do_resume");
			startService(intent);
		}

		// Runs for both buttons, so the dialog closes whether or not the service was started.
		finish();
	}
}
