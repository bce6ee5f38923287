/*
 * Shows the local IP address, server port and connected Wi-Fi SSID as text for manual pairing
 * entry; the values are read once in onCreate and are not refreshed on resume, where only the
 * manual mode is recorded.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.ui.R;

public class ServerIpAndPortDisplayActivity extends MctBaseActivity {

	@Override
	protected final Object getLogTag() {
		return "MCT_ManualEntrySource";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBarTitleRes(R.string.dJ);
		
		setContentView(R.layout.aJ);

		TextView ipTxt = (TextView) findViewById(R.id.fT);
		TextView portTxt = (TextView) findViewById(R.id.iK);
		TextView ssidTxt = (TextView) findViewById(R.id.ny);

		String connectedSsid = MobileContentTransferUtils.getWifiSsid(this);
		String ipAddress = mobileContentTransferUtils.getLocalIpAddress();
		// progress holds the server port from the transfer object, shown below as decimal text.
		int progress = mobileContentTransfer.getServerPort();

		ipTxt.setText(ipAddress);
		portTxt.setText(String.valueOf(progress));
		ssidTxt.setText(connectedSsid);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setDataCollectionValue("manual");
	}
}
