/*
 * Shows this device's local IP, server port and a QR code for pairing. generateQrCode fills the
 * address fields, shows a progress dialog and starts a QRCodeGenerator$3 worker, which stores
 * qrBitmap and posts code 123 to handler for QRCodeGenerator$2 to display on the main thread.
 * Between onStart and onStop it listens for connectivity loss and shows one Wi-Fi warning at a
 * time, whose result opens the Wi-Fi options screen.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.MobileContentTransfer;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningResultActivity;

import javax.inject.Inject;

public class QRCodeGenerator extends MctBaseActivity implements View.OnClickListener,
		Constants, ConnectivityState.Listener {

	@Inject
	ConnectivityState mConnectivityState;

	/**
	 * This is true only between onStart and onStop. isActive reports it to the
	 * connectivity listener.
	 */
	private boolean started;
	
	@Override
	protected final Object getLogTag() {
		return "MCT_QRCodeSource";
	}

	@Override
	public final boolean isActive() {
		return started;
	}
	
	@Override
	public final void onConnectivityChanged(int network) {
	}
	
	@Override
	public final void onConnectivityLost() {
		showWifiWarning();
	}

	@Inject
	WifiStatusProvider mWifiStatusProvider;

	@Inject
	MobileContentTransfer mobileContentTransfer;

	@Inject
	MobileContentTransferUtils mobileContentTransferUtils;

	private static final int ACTIVITY_WARN_WIFI_DISABLED = 21253;

	ImageView qrImageView;

	/**
	 * True from launching the Wi-Fi warning until any activity result arrives; read and written
	 * through synchronized accessors so overlapping calls open only one warning.
	 */
	private boolean dialogShowing = false;

	/**
	 * Created on the main thread in onCreate, so messages posted by the worker thread are handled
	 * on the main thread.
	 */
	Handler handler;

	ProgressDialog progressDialog3;

	boolean warningShown;

	/**
	 * Written by the worker thread before it posts code 123, then read on the main thread by the
	 * handler callback.
	 */
	Bitmap qrBitmap = null;
	
	private TextView footerView = null;

	private CharSequence footerText = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBarTitleRes(R.string.mh);

		setContentView(R.layout.co);
		
		qrImageView = (ImageView) findViewById(R.id.jm);
		// The handler must exist before generateQrCode, because the worker it starts posts to it.
		handler = new Handler(new QRCodeGenerator$2(this));

		generateQrCode();

		findViewById(R.id.hh).setOnClickListener(this);
	    findViewById(R.id.nz).setOnClickListener(this);

		final TextView passwordText =(TextView)findViewById(R.id. jX);
		passwordText.setMovementMethod(new QRCodeGenerator$1(this));
		
		footerView = (TextView) findViewById(R.id.lS);

		footerText = footerView.getText();

		// Append an icon after the footer text
		final String suffix = " i";

		final SpannableString ss = new SpannableString(footerText + suffix);

		Drawable d = getResources().getDrawable(R.drawable.bX);

		d.setBounds(0, 0, footerView.getLineHeight(), footerView.getLineHeight());

		ImageSpan span = new ImageSpan(d);

		// The span starts after the space and covers only the letter: for footer text of length 10
		// it spans 11 to 12, so the icon replaces the letter.
		ss.setSpan(span, footerText.length() + 1,
				footerText.length() + suffix.length(), 0);
		footerView.setText(ss);
		footerView.setMovementMethod(new QRCodeGenerator$4(this));
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		setDataCollectionValue("qr");
		String ipAddress = mobileContentTransferUtils.getLocalIpAddress();
		TextView textView = ((TextView) findViewById(R.id.lU));
		// Regenerates the code only when the address shown in lU differs from the current local
		// address; a missing view or a null address skips it.
		if(textView != null && ipAddress != null && !ipAddress.equals(textView.getText())){
		generateQrCode();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Set before registering, so isActive already reports true if the listener is called right
		// away.
		started = true;
		mConnectivityState.addListener(this);
		if (!mWifiStatusProvider.isWifiConnected()) {
			showWifiWarning();
		}
	}

	@Override
	protected void onStop() {
		started = false;
		mConnectivityState.removeListener(this);
		super.onStop();
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.hh) {
			// The boolean resource ac picks the pairing screen: network discovery when true, the
			// IP and port display otherwise.
			if (getResources().getBoolean(R.bool.ac)) {
				mLog.log("MCT_QRCodeSource", "Pairing by network discovery");
				startActivityOfClass(ContentTransferServerPairingActivity.class);
			} else {
				mLog.log("MCT_QRCodeSource", "Pairing by manual entry");
				startActivityOfClass(ServerIpAndPortDisplayActivity.class);
			}
		} else if (v.getId() == R.id.nz) {
			    startActivityOfClass(MctWiFiOptionsActivity.class);
		}

	}

	/**
	 * Runs after each QR code is shown but acts only once per activity instance; when the transfer
	 * object's total is above zero, it opens a warning screen whose message is formatted with that
	 * total.
	 */
	final void showTransferWarning() {

		if (!warningShown) {
			warningShown = true;

			if (mobileContentTransfer.getTotal() > 0) {

				String headline = getString(R.string.lD);
				String message = getString(R.string.lC,
						mobileContentTransfer.getTotal());

				Intent intent = new Intent(getApplicationContext(),
						WarningResultActivity.class);
				intent.putExtra("TITLE_FULL", headline);
				intent.putExtra("BODY_FULL", message);

				startActivity(intent);
			}
		}

	}

	/**
	 * Does nothing when the local IP is null or empty, leaving the fields and QR image unchanged;
	 * otherwise it fills lU and lV, shows an indeterminate progress dialog and hands IP and port
	 * to a new worker thread.
	 */
	private void generateQrCode() {
			final String ipAddress = mobileContentTransferUtils
					.getLocalIpAddress();
			if (!TextUtils.isEmpty(ipAddress)) {
				final int sessionPort = mobileContentTransfer.getServerPort();

				((TextView) findViewById(R.id.lU)).setText(ipAddress);
				((TextView) findViewById(R.id.lV)).setText(String
						.valueOf(sessionPort));

				progressDialog3 = new ProgressDialog(this);
				progressDialog3.setMessage(getString(R.string.lK));
				progressDialog3.setIndeterminate(true);
				progressDialog3.show();

				new Thread(new QRCodeGenerator$3(this, ipAddress, sessionPort)).start();
			}
	}

	private synchronized boolean isDialogShowing() {
		return dialogShowing;
	}

	private synchronized void setDialogShowing(boolean showing) {
		dialogShowing = showing;
	}

	/**
	 * Synchronized on the same monitor as the accessors, which Java locks reentrantly, so the
	 * check and set of dialogShowing cannot interleave with another call.
	 */
	private synchronized void showWifiWarning() {
		if (!isDialogShowing()) {
			setDialogShowing(true);

			String headline = getString(R.string.lk);
			String message = getString(R.string.lj);

			Intent intent = new Intent(getApplicationContext(),
					WarningResultActivity.class);
			intent.putExtra("TITLE_FULL", headline);
			intent.putExtra("BODY_FULL", message);

			startActivityForResult(intent, ACTIVITY_WARN_WIFI_DISABLED);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACTIVITY_WARN_WIFI_DISABLED:
			if ((resultCode == Activity.RESULT_OK)
					|| (resultCode == Activity.RESULT_CANCELED)) {
				startActivityOfClass(MctWiFiOptionsActivity.class);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
		// Cleared for every request code, including ones passed to the superclass.
		setDialogShowing(false);
	}
}
