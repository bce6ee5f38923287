/*
 * Get-started screen: its button opens the start screen, and a link in the text opens the licenses
 * info screen. When mct_exit_when_transfer_done is true and a finished transfer is recorded in
 * preferences, creation only shows the exit dialog. Otherwise it applies the data-collection
 * settings and shows the battery warning after the first run. When mct_auto_start_transfer is
 * true, it also starts the content transfer on a new thread.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;

import javax.inject.Inject;

public class PredatorGetStartedActivity extends MctAbstractStartupActivity {

    private TextView linkText;

    @Inject
    ActivityLauncher mActivityLauncher;

    @Inject
    SpanTokensHelper mSpanTokensHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mct_predator_get_started);
        linkText = (TextView) findViewById(R.id.mct_link_text);
        findViewById(R.id.mct_get_started_button).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivityOfClass(PredatorStartActivity.class);
                    }
                });

        // The string and the ## token go to the span helper, together with a link-color span, an
        // underline span and a click handler that opens the licenses info screen.
        String txtStr = getString(R.string.mct_get_started_link_text);
        CharSequence changeLabelText = mSpanTokensHelper.applySpans
                (txtStr, "##", new ForegroundColorSpan(
                        getResources().getColor(R.color.mct_link_color)), new UnderlineSpan(),
                        new SpanTokensHelper.SpanClickHandler() {

                    @Override
                    public void onAdapterClick() {

                    }

                    @Override
                    public void onClick() {
                        startActivity(mActivityLauncher.createInfoActivity(
                                PredatorGetStartedActivity.this, InfoActivity.LICENSES_CASE));
                    }
                });

        linkText.setText(changeLabelText);
        // Setting LinkMovementMethod is what lets a TextView pass taps on clickable spans in its
        // text to their handlers.
        linkText.setMovementMethod(LinkMovementMethod.getInstance());
        if(getResources().getBoolean(R.bool.mct_exit_when_transfer_done)){
            SharedPreferences preferences = getSharedPreferences("ch_prefs",
                    Context.MODE_PRIVATE);
            // A stored mctTransferDone of true skips the settings, the warning and the auto-start;
            // a missing value counts as false.
            if (preferences.getBoolean("mctTransferDone", false)) {
                showExitDialog(true);
            }else{
                applyDataCollectionDeviceSettings();
                if (!isFirstRun()) {
                    showBatteryLevelWarning();
                }
                if(getResources().getBoolean(R.bool.mct_auto_start_transfer)){
                    // startContentTransfer runs on a fresh thread, so onCreate returns without
                    // waiting for it.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            startContentTransfer();
                        }
                    }).start();
                }
            }
        } else {
            applyDataCollectionDeviceSettings();
            if (!isFirstRun()) {
                showBatteryLevelWarning();
            }
            if(getResources().getBoolean(R.bool.mct_auto_start_transfer)){
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        startContentTransfer();
                    }
                }).start();
            }
        }
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_ToOrFrom";
    }
}
