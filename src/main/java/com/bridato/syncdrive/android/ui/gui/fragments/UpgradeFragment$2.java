package com.bridato.syncdrive.android.ui.gui.fragments;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the upgrade pages inside the WebView, shows the progress bar while a page loads and the
 * upgrade warning when a page fails.
 */
class UpgradeFragment$2 extends WebViewClient {

    final UpgradeFragment fragment;

    UpgradeFragment$2(UpgradeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        fragment.showProgress();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        fragment.hideProgress();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        fragment.hideProgress();
        fragment.showWarningDialog();
    }
}
