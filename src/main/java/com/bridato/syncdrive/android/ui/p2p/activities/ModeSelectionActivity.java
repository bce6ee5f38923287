/*
 * Lets the user choose whether this phone sends or receives: each of the two buttons opens the
 * matching intro screen. Creation also applies the device's data-collection settings and, except
 * on the first run, shows the battery-level warning.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.os.Bundle;
import android.view.View;

import com.bridato.syncdrive.android.ui.R;

public class ModeSelectionActivity extends MctAbstractStartupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mct_mode_selection);
        setActionBarTitleRes(R.string.mct_mode_selection_title);
        applyDataCollectionDeviceSettings();

        findViewById(R.id.mct_mode_source_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityOfClass(MctSourceIntroActivity.class);
                    }
                });

        findViewById(R.id.mct_mode_target_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityOfClass(MctTargetIntroActivity.class);
                    }
                });
        // isFirstRun() keeps the battery warning off the first run, the same rule the Predator
        // start screens follow.
        if (!isFirstRun()) {
            showBatteryLevelWarning();
        }
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_ToOrFrom";
    }
}
