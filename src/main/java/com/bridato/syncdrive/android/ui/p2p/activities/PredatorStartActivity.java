/*
 * Start screen that, on creation, applies the data-collection settings, shows the battery warning
 * except on the first run, and starts the inherited connect-and-roaming check.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.os.Bundle;
import android.view.View;

import com.bridato.syncdrive.android.ui.R;

public class PredatorStartActivity extends
        MctAbstractStartupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mct_predator_start);
        applyDataCollectionDeviceSettings();
        if (!isFirstRun()) {
            showBatteryLevelWarning();
        }

        View button = findViewById(R.id.mct_start_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the sending intro screen, this button only connects Wi-Fi for the server
                // screen and does not start the content transfer itself.
                connectToWifiForTransfer("server.screen");
            }
        });
        connectAndCheckRoaming(mAutoConnectionHandler, false, true);
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_ToOrFrom";
    }

}
