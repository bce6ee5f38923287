/*
 * Shows the terms of service in a WebView with JavaScript enabled, with a close button that
 * finishes the screen. It first loads the URL from the terms string resource. If that exact URL
 * fails, the client loads the fallback URL instead.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.bridato.syncdrive.android.ui.R;

public class MctTermsOfService extends MctBaseActivity {
    
    /**
     * Static, so the value is shared by all instances; onCreate overwrites this asset path with
     * the fallback string resource before any load can use it.
     */
    static String termsUrl = "file:///android_asset/t_and_c.htm"; //$NON-NLS-1$
    
    WebView webView;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mct_terms_of_service);
        setActionBarTitleRes(R.string.mct_terms_of_service_title);
        termsUrl = getString(R.string.mct_terms_of_service_fallback_url);
        Button closeBtn = (Button) findViewById(R.id.mct_terms_close_button);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.mct_terms_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        final String expectedUrl = getString(R.string.mct_terms_of_service_url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                // Only a failure of the main URL triggers the fallback, so errors for other
                // resources are ignored. A failing fallback does not load itself again unless both
                // resources hold the same URL.
                if (failingUrl.equals(expectedUrl)) {
                    webView.loadUrl(termsUrl);
                }
            }
        });
        webView.loadUrl(expectedUrl);
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_TermsAndConditions";
    }
}
