/*
 * Shows the privacy text plus a WebView page from the mct_privacy_url resource, with JavaScript
 * enabled, and closes when the okay button is tapped. If loading that page reports an error, the
 * WebViewClient loads the URL from mct_privacy_fallback_url instead.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

public class MctPrivacy extends MctBaseActivity {

    WebView webView;
    /**
     * Overwritten from the fallback resource in onCreate before the client can read it.
     */
    static String privacyUrl = "file:///android_asset/privacy.htm";

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mct_privacy);
        setActionBarTitleRes(R.string.mct_privacy_title);
        privacyUrl = this.getString(R.string.mct_privacy_fallback_url);

        final TextView privacyTextView = (TextView) findViewById(R.id.privacy_text);
        privacyTextView.setText(R.string.mct_privacy_text);

        final Button okayButton = (Button) findViewById(R.id.okay_button);
        okayButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);

        final String url = this.getString(R.string.mct_privacy_url);

        // Only an error for the primary url triggers the fallback, so an error on the fallback
        // page does not reload it again.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (failingUrl.equals(url)) {
                    webView.loadUrl(privacyUrl);
                }
            }
        });

        // The primary page is loaded after the client is installed, so its first error already
        // reaches onReceivedError.
        webView.loadUrl(url);
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_PrivacyPolicy";
    }
}
