/*
 * Lets the user type the server's IPv4 address and port by hand, and keeps the connect button
 * enabled only while both are valid. A click sets the server and requests a PIN. A receiver
 * registered in onResume and removed in onPause then gets the server's answer, which opens PIN
 * entry on success or shows a warning. A field shows an error only after it has been edited and
 * while it is not focused.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

public class ClientIpAndPortEntryActivity extends MctBaseActivity implements View.OnClickListener {

	private Button connectButton;
	EditText ipAddressField;
	/**
	 * Set once the field gets text or loses focus, and never cleared, so an untouched field is not
	 * flagged as invalid.
	 */
	boolean ipEdited = false;
	EditText portField;
	boolean portEdited = false;
	// Receives the server's answer on whether the PIN was created
	private BroadcastReceiver receiver;

	@Override
	protected final Object getLogTag() {
		return "MCT_ManualEntryTarget";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitleRes(R.string.dJ);
		setContentView(R.layout.ay);
		connectButton = (Button) findViewById(R.id.hC);
		connectButton.setEnabled(false);
		connectButton.setOnClickListener(this);
		ipAddressField = (EditText) findViewById(R.id.fT);
		ipAddressField.setFocusableInTouchMode(true);
		ipAddressField.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				// Each edit clears the error, and validateFields cannot set it again while the
				// field has focus, so no error shows during typing.
				ipAddressField.setError(null);
				String ipAddress = ipAddressField.getText().toString().trim();
				String port = portField.getText().toString().trim();
				if (!ipEdited && !TextUtils.isEmpty(ipAddress)) {
					ipEdited = true;
				}
				validateFields(ipAddress, port);
			}
		});
		ipAddressField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String ipAddress = ipAddressField.getText().toString()
							.trim();
					String port = portField.getText().toString().trim();
					// Leaving the field counts as an edit even when it is empty, so an empty field
					// that is left behind shows an error.
					ipEdited = true;
					validateFields(ipAddress, port);
				}
			}
		});
		portField = (EditText) findViewById(R.id.iK);
		portField.setFocusableInTouchMode(true);
		portField.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				portField.setError(null);
				String ipAddress = ipAddressField.getText().toString().trim();
				String port = portField.getText().toString().trim();
				if (!portEdited && !TextUtils.isEmpty(port)) {
					portEdited = true;
				}
				validateFields(ipAddress, port);
			}
		});
		portField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String ipAddress = ipAddressField.getText().toString()
							.trim();
					String port = portField.getText().toString().trim();
					portEdited = true;
					validateFields(ipAddress, port);
				}
			}
		});
		TextView ssidField = (TextView) findViewById(R.id.ny);
		ssidField.setText(mobileContentTransferUtils.getWifiSsid(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Created once and reused, so each onResume registers the same receiver that onPause
		// unregistered.
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					dismissProgressDialog();
					if (intent.getBooleanExtra("result", false)) {
						startActivityOfClass(ClientPinEntryActivity.class);
					} else {
						showWarningMessage(getString(R.string.kw));
					}
				}
			};
		}
		registerReceiver(receiver, new IntentFilter(
				"com.minonia.p2p.PIN_CREATED_ON_SERVER_INTENT"));
	    setDataCollectionValue("manual");
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	/**
	 * Integer.valueOf accepts an optional sign: "+80" passes, "-1" fails the 0..65535 range, and
	 * "" or "80a" throw and count as invalid; port 0 is accepted.
	 */
	private static boolean isValidPort(String portText) {
		try {
			int port = Integer.valueOf(portText);
			return port <= 65535 && port >= 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static boolean isValidIpAddress(String ipAddress) {
		if (ipAddress.length() > 0) {
			String[] values = ipAddress.split("\\.");
			if (values.length == 4) {
				for (String octet : values) {
					try {
						int octetValue = Integer.valueOf(octet);
						if (octetValue < 0 || octetValue > 255)
							return false;
					} catch (NumberFormatException e) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	protected final void validateFields(String ipAddress, String port) {
		boolean validIp = isValidIpAddress(ipAddress);
		boolean validPort = isValidPort(port);
		// Enabling depends only on validity, while the error display below also needs the field to
		// be unfocused and edited.
		connectButton.setEnabled(validIp && validPort);
		if (!validIp && !ipAddressField.isFocused() && ipEdited) {
			ipAddressField.setError(getString(R.string.lq));
		}
		if (!validPort && !portField.isFocused() && portEdited) {
			portField.setError(getString(R.string.ls));
		}
	}

	public void onClick(View v) {
		String ipAddress = ipAddressField.getText().toString().trim();
		String port = portField.getText().toString().trim();
		showProgressDialogRes(R.string.vG);
	    // The button is enabled only while isValidPort accepts the current text, so parseInt gets
	    // a valid number here.
	    int portNumber = Integer.parseInt(port);
		// The progress dialog stays up until the PIN-created broadcast reaches the receiver, which
		// dismisses it; the action passed below matches that receiver's filter.
		mobileContentTransfer.setServer(ipAddress, portNumber);
        mobileContentTransfer.requestPin("someText", "com.minonia.p2p.PIN_CREATED_ON_SERVER_INTENT", 0 * 1000);
	}
}
