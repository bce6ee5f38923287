package com.bridato.syncdrive.android.ui.nab;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Shows the contacts server's Google authorization page (extra GOOGLE_LOGIN_URL, the server's
 * auth_url). When the page sends the browser back with a "result" parameter, that code is this
 * screen's result: 2000 when the Google endpoint was added, 800 or 2001-2004 when it failed.
 */
public class GoogleAuthLogin extends SherlockActivity {

    public static final int RESULT_GOOGLE_AUTH_OK = 2000;
    public static final int RESULT_GOOGLE_AUTH_FAILED = 2001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("GOOGLE_LOGIN_URL");
        if (url == null) {
            setResult(RESULT_GOOGLE_AUTH_FAILED);
            finish();
            return;
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                return handleResult(link);
            }
        });
        setContentView(webView);
        // The token travels Base64-encoded; line breaks of the encoding are dropped from the URL.
        webView.loadUrl(url.replace("\n", ""));
    }

    /** Ends the screen with the page's result code, if this link carries one. */
    boolean handleResult(String link) {
        String result = Uri.parse(link).getQueryParameter("result");
        if (result == null) {
            return false;
        }
        int code;
        try {
            code = Integer.parseInt(result);
        } catch (NumberFormatException e) {
            code = RESULT_GOOGLE_AUTH_FAILED;
        }
        setResult(code);
        finish();
        return true;
    }
}
