package com.bridato.syncdrive.android.ui.p2p.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

/**
 * Shows an information text of the content transfer, chosen by the case in EXTRA_CASE; the
 * get-started screen opens it for the licences.
 */
public class InfoActivity extends MctBaseActivity {
    public static final String EXTRA_CASE = "info_case";
    public static final int LICENSES_CASE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mct_info);
        int infoCase = getIntent().getIntExtra(EXTRA_CASE, LICENSES_CASE);
        if (infoCase == LICENSES_CASE) {
            setActionBarTitleRes(R.string.mct_licenses_title);
            ((TextView) findViewById(R.id.mct_info_text)).setText(R.string.mct_licenses_text);
        }
        findViewById(R.id.okay_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_Info";
    }
}
