package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.p2p.discovery.Identity;

/**
 * Target side pairing by network discovery: looks for a source announcing itself on the local
 * network, then asks it for a PIN and goes on to the PIN entry, as the manual address entry does.
 */
public class ClientPairingActivity extends MctBaseActivity implements View.OnClickListener {
    static final String SERVER_FOUND_ACTION = "com.minonia.p2p.SERVER_DISCOVERED";
    static final String PIN_CREATED_ACTION = "com.minonia.p2p.PIN_CREATED_ON_SERVER_INTENT";

    private TextView statusText;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mct_client_pairing);
        setActionBarTitleRes(R.string.mct_client_pairing_title);
        statusText = (TextView) findViewById(R.id.mct_client_pairing_status);
        findViewById(R.id.mct_client_pairing_search_button).setOnClickListener(this);
        findViewById(R.id.mct_client_pairing_manual_button).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (SERVER_FOUND_ACTION.equals(intent.getAction())) {
                    Identity identity = (Identity) intent.getSerializableExtra("result");
                    if (identity != null) {
                        statusText.setText(getString(R.string.mct_client_pairing_found, identity.getName()));
                        mobileContentTransfer.setServer(identity.getIp(), identity.getPort());
                        mobileContentTransfer.setServerName(identity.getName());
                        mobileContentTransfer.requestPin("someText", PIN_CREATED_ACTION, 0);
                    }
                } else if (intent.getBooleanExtra("result", false)) {
                    startActivityOfClass(ClientPinEntryActivity.class);
                } else {
                    showWarningMessage(getString(R.string.kw));
                }
            }
        };
        IntentFilter filter = new IntentFilter(SERVER_FOUND_ACTION);
        filter.addAction(PIN_CREATED_ACTION);
        registerReceiver(receiver, filter);
        setDataCollectionValue("discovery");
        search();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    private void search() {
        statusText.setText(R.string.mct_client_pairing_searching);
        String deviceId = mobileContentTransferUtils.getDeviceIdentifier(this);
        mobileContentTransfer.discoverServer(0, android.os.Build.MODEL, deviceId, "",
                mobileContentTransferUtils.getIpAddress(), SERVER_FOUND_ACTION);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mct_client_pairing_manual_button) {
            startActivityOfClass(ClientIpAndPortEntryActivity.class);
        } else {
            search();
        }
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_ClientPairing";
    }
}
