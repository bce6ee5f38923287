/*
 * Shows a pairing screen that advertises this device as a transfer server and listens for a client
 * for a limited time. onCreate fills the labels with the device identifier, the manufacturer and
 * model, and the current Wi-Fi info. It then starts listening at once, or registers local
 * broadcast receivers so that a later network broadcast starts listening; the scan button can also
 * start it. initialize starts a one-shot timer and calls launchPairingFlow(true), which takes a
 * multicast lock and announces the server. When the timer fires or the announce fails,
 * launchPairingFlow(false) calls start2, releases the lock and puts the views back to idle;
 * onDestroy cancels the timer and releases the lock.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.MobileContentTransfer;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.ui.R;

import javax.inject.Inject;

public class ContentTransferServerPairingActivity extends MctAbstractStartupActivity implements
		Constants {

	@Inject
	MobileContentTransferUtils mobileContentTransferUtils;

	@Inject
	SpanTokensHelper mSpanTokensHelper;

	@Inject
	PreferencesEndPoint mPreferencesEndPoint;

	@Inject
	MobileContentTransfer mobileContentTransfer;

	private TextView statusText, addressLabel;
	TextView networkLabel;
	String deviceId;
	private Button scanButton, secondaryButton;
	private View idleView, scanningView;
	private boolean scanButtonEnabled;
	/**
	 * Listening time in milliseconds: 60000 is 60 seconds. onCreate raises it to 300000 (5
	 * minutes) when Wi-Fi scanning is not supported.
	 */
	private int pairingTimeout = 60000;

	private ImageView scanIndicator;
	private Animation scanAnimation;

	boolean wifiScanSupported;
	/**
	 * Guard read by openClientPairingScreen, so automatic starts run initialize at most once.
	 */
	boolean scanStarted = false;

	/**
	 * Updates the network label from the "ssid" extra on local "com.minonia.p2p.ssid"
	 * broadcasts.
	 */
	private BroadcastReceiver ssidReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.minonia.p2p.ssid")) {
				String ssid = intent.getStringExtra("ssid");
				networkLabel.setText(getString(R.string.kz)
						+ " " + ssid);
			}
		}
	};

	/**
	 * Any "com.minonia.p2p.network" broadcast starts listening. The scanStarted guard makes
	 * repeats harmless.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			openClientPairingScreen();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.aK);

		setActionBarTitleRes(R.string.dQ);
		// Stores the default before the branch below, so the stored value is 60000 unless the
		// unsupported-scan branch overwrites it with 300000.
		mPreferencesEndPoint.putString("pairing_timeout",
				String.valueOf(pairingTimeout));
		scanButtonEnabled = getIntent().getBooleanExtra(
				"mct_wifi_scan_button_enable", false);
		statusText = (TextView) findViewById(R.id.lS);
		scanIndicator = (ImageView) findViewById(R.id.gz);
		scanIndicator.setVisibility(View.INVISIBLE);
		scanAnimation = AnimationUtils.loadAnimation(this, R.anim.c);
		addressLabel = (TextView) findViewById(R.id.dT);
		networkLabel = (TextView) findViewById(R.id.nr);
		scanButton = (Button) findViewById(R.id.jT);
		// This only sets the initial state: launchPairingFlow sets the button to the opposite of
		// its listening flag, so the button is enabled after any listening session ends, whatever
		// this extra said.
		if (!scanButtonEnabled) {
			scanButton.setEnabled(false);
		}
		idleView = findViewById(R.id.cD);
		secondaryButton = (Button) findViewById(R.id.hg);
		scanningView = findViewById(R.id.jW);
		deviceId = mobileContentTransferUtils.getDeviceIdentifier(this);
		addressLabel.setText(formatPhoneNumber(deviceId));
		networkLabel
				.setText(MobileContentTransferUtils.getWifiInfo(this));
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the guard before initialize, so a network broadcast that arrives later does
				// not start a second listening session.
				scanStarted = true;
				initialize();
			}
		});
		String deviceName = openServerPairingScreen();
		((TextView) findViewById(R.id.gR)).setText(deviceName);
		TextView t = (TextView) findViewById(R.id.nA);
		String s = getString(R.string.dX);
		ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(
				getResources().getColor(R.color.r));
		UnderlineSpan underlineSpan = new UnderlineSpan();
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(getApplicationContext(),
						MctWiFiOptionsActivity.class);
				startActivity(intent);
			}
		};

		// The part of the string between the "**" markers gets the color, the underline and the
		// click handler that opens the Wi-Fi options screen.
		t.setText(SpanTokensHelper.setSpanBetweenTokens(s,
				"**", foregroundSpan, underlineSpan, clickableSpan));
		// Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
		t.setMovementMethod(LinkMovementMethod.getInstance());

		final boolean isConnected = getIntent().getBooleanExtra(
				"is.wifi.already.connected", false);
		wifiScanSupported = getResources().getBoolean(
				R.bool.N);
		// There are three cases. If scanning is supported and Wi-Fi is already connected,
		// listening starts now. If scanning is supported but not connected, the receivers wait for
		// broadcasts. If scanning is not supported, the 5-minute timeout is stored and listening
		// starts just below.
		if (wifiScanSupported && isConnected) {
			openClientPairingScreen();
		} else if (wifiScanSupported) {
			pairingTimeout = 60000;
			LocalBroadcastManager.getInstance(this).registerReceiver(ssidReceiver,
					new IntentFilter("com.minonia.p2p.ssid"));
			LocalBroadcastManager.getInstance(this).registerReceiver(networkReceiver,
					new IntentFilter("com.minonia.p2p.network"));
		} else {
			pairingTimeout = 60 * 5 * 1000;
			mPreferencesEndPoint.putString("pairing_timeout",
					String.valueOf(pairingTimeout));
		}
		// This runs after the timeout has been set, so the timer created by initialize uses 300000
		// ms here.
		if (!wifiScanSupported) {
			openClientPairingScreen();
		}
	}

	/**
	 * Runs initialize at most once per activity. The scan button calls initialize directly and
	 * sets this guard, so a later broadcast does not start listening again.
	 */
	final void openClientPairingScreen() {
		if (!scanStarted) {
			scanStarted = true;
			initialize();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		if (wifiScanSupported) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(ssidReceiver);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);
		}
		// Cancelling stops onFinish from running launchPairingFlow(false) on views after the
		// activity is gone.
		if (pairingTimer != null) {
			pairingTimer.cancel();
		}
		releaseMulticastLock();
	}

	protected void onResume() {
		super.onResume();
		// Refreshes the Wi-Fi label, because the network may have changed while another screen was
		// in front.
		setDataCollectionValue("network_scan");
		if (networkLabel != null) {
			networkLabel.setText(MobileContentTransferUtils
					.getWifiInfo(this));
		}
	}

	private static String openServerPairingScreen() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	final void initialize() {
		// The tick interval equals the total time, so onTick does no useful work and onFinish
		// fires once after pairingTimeout ms, for example after 60 s, and stops listening.
		pairingTimer = new CountDownTimer(pairingTimeout, pairingTimeout) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				launchPairingFlow(false);
			}
		}.start();
		launchPairingFlow(true); // Set device is listening
	}

	private CountDownTimer pairingTimer;

	private WifiManager.MulticastLock multicastLock;

	/**
	 * Despite its name, this drops any held multicast lock and acquires a new one named "MCT_ML",
	 * which lets Wi-Fi deliver the multicast packets the announce relies on. It is synchronized
	 * with releaseMulticastLock, so the field is never half-updated.
	 */
	private synchronized void getCurrentSsid() {
		releaseMulticastLock();
		if (multicastLock == null) {
			WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			if (wifi != null) {
				multicastLock = wifi.createMulticastLock("MCT_ML");
				multicastLock.acquire();
			}
		}
	}

	/**
	 * Exceptions from release are swallowed and the field is always reset to null, so repeat calls
	 * do nothing and a later getCurrentSsid creates a fresh lock.
	 */
	private synchronized void releaseMulticastLock() {
		if (multicastLock != null) {
			try {
				multicastLock.release();
			} catch (Exception ex) {
			} finally {
				multicastLock = null;
			}
		}
	}

	/**
	 * When true, it takes the lock and announces; any exception cancels the timer, recurses with
	 * false and returns early, so the listening views are never shown. When false, it calls start2
	 * and releases the lock. Both paths then switch the idle, scanning, button and indicator
	 * states together.
	 */
	final void launchPairingFlow(boolean enabled) {
		mLog.d("ContentTransferServerPairingActivity", "toggleScanning(%b)", enabled);
		if (enabled) {
			statusText.setText(R.string.pO);
			try {
				// A failure here is printed and the screen returns to the idle state.
				getCurrentSsid(); // Creates multicast lock
				// This local variable shadows the field: the formatted number goes into the
				// human-readable description, while the raw field value is passed as the
				// identifier.
				String deviceId = formatPhoneNumber(this.deviceId);
				String deviceDescription = deviceId + "\n"
						+ openServerPairingScreen();
				mobileContentTransfer.announceServer(
						10000, "P2P", this.deviceId,
						deviceDescription, mobileContentTransferUtils.getIpAddress(),
						mobileContentTransfer.getServerPort());
			} catch (Exception ex) {
				ex.printStackTrace();
				if (pairingTimer != null) {
					pairingTimer.cancel();
				}
				launchPairingFlow(false);
				return;
			}
		} else {
			statusText.setText(R.string.pP);
			mobileContentTransfer.start2();

			releaseMulticastLock();
		}
		idleView.setVisibility(enabled ? View.GONE : View.VISIBLE);
		scanningView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		scanButton.setEnabled(!enabled);
		if (enabled) {
			scanIndicator.startAnimation(scanAnimation);
			scanIndicator.setVisibility(View.VISIBLE);
		} else {
			scanIndicator.clearAnimation();
			scanIndicator.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected final Object getLogTag() {
		return "MCT_ScanSource";
	}
}
