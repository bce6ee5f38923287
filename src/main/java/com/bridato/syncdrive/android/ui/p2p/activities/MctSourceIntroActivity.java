/*
 * Welcome screen for the sending phone. On creation it resets the PIN held by the transfer service
 * wrapper and starts the inherited connect-and-roaming check. Its start button connects Wi-Fi for
 * the server screen and then begins the content transfer. Each resume calls stop and then start2
 * on the inherited transfer object, and back re-runs the connection check when auto-connection is
 * enabled.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.os.Bundle;
import android.view.View;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.MobileContentTransferServiceWrapper;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.mct.sdk.net.wifi.AutoConnectionHandler;

import javax.inject.Inject;

public class MctSourceIntroActivity extends MctAbstractStartupActivity {

    @Inject
    MobileContentTransferServiceWrapper mobileContentTransferServiceWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mct_source_intro);
        View button = findViewById(R.id.mct_start_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectToWifiForTransfer("server.screen");
                startContentTransfer();
            }
        });
        mobileContentTransferServiceWrapper.resetPin();
        connectAndCheckRoaming(mAutoConnectionHandler, false, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stop-then-start2 pair runs on every return to the foreground, not only the first, so
        // the transfer object is started afresh each time.
        mobileContentTransfer.stop();
        mobileContentTransfer.start2();
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_WelcomeSource";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (AutoConnectionHandler.isAutoConnectionEnabled(getBaseContext())) {
            connectAndCheckRoaming(mAutoConnectionHandler, true, false);
        }
        showProgressDialog();
    }
}
