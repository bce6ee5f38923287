package com.bridato.syncdrive.android.ui.gui.fragments;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hides the upgrade page's progress bar once the page has fully loaded.
 */
class UpgradeFragment$1 extends WebChromeClient {

    final UpgradeFragment fragment;

    UpgradeFragment$1(UpgradeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress >= 100) {
            fragment.hideProgress();
        } else {
            fragment.showProgress();
        }
    }
}
