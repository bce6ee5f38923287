package com.bridato.syncdrive.android.ui.p2p.activities;

import android.os.Bundle;
import android.view.View;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;

/**
 * The target's last screen after a transfer in the standalone app: thanks the user and closes
 * the app.
 */
public class ClientExitActivity extends MctBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mct_client_exit);
        setActionBarTitleRes(R.string.mct_client_exit_title);
        findViewById(R.id.mct_client_exit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyncDrive.sendExitBroadcast(ClientExitActivity.this);
                finish();
            }
        });
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_ClientExit";
    }
}
