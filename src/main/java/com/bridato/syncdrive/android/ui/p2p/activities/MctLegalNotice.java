/*
 * Shows the legal notice in a WebView with JavaScript enabled, loaded from the
 * mct_legal_notice_url string resource. The screen closes when the okay button is tapped. The base
 * onCreate supplies injection and the custom action bar, whose title is set after setContentView.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;

import com.bridato.syncdrive.android.ui.R;

public class MctLegalNotice extends MctBaseActivity {

    /**
     * A shared static that each onCreate overwrites from the string resource before it is read, so
     * the asset path is only its initial value.
     */
    private static String legalNoticeUrl = "file:///android_asset/legal_notice.htm";
    private WebView webView;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mct_legal_notice);
        setActionBarTitleRes(R.string.mct_legal_notice_title);

        final Button okayButton = (Button) findViewById(R.id.okay_button);
        legalNoticeUrl = getString(R.string.mct_legal_notice_url);
        okayButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        final String url = legalNoticeUrl;

        // A load exception is swallowed, leaving the page empty while the okay button still closes
        // the screen.
        try {
            webView.loadUrl(url);
        } catch (Exception e) {
            // WebView failed to load.
        }
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_TermsAndConditions";
    }
}
