/*
 * Welcome screen for the receiving phone: creation starts the inherited connect-and-roaming check
 * and wires the start button to pairing. Each resume calls stop and then start2 on the inherited
 * transfer object and shows the progress dialog. Back re-runs the connection check when
 * auto-connection is enabled, then shows the dialog again.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.os.Bundle;
import android.view.View;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.mct.sdk.net.wifi.AutoConnectionHandler;

public class MctTargetIntroActivity extends MctAbstractStartupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mct_target_intro);

        View button = findViewById(R.id.mct_start_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new phone's start goes to pairing: the QR scanner when QR codes are
                // enabled, else the pairing screen.
                launchPairing();
            }
        });
        // Unlike the sending-side screen, no PIN reset precedes this check.
        connectAndCheckRoaming(mAutoConnectionHandler, false, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mobileContentTransfer.stop();
        mobileContentTransfer.start2();
        // The dialog is shown on every resume, after the transfer object has been started again.
        showProgressDialog();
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
