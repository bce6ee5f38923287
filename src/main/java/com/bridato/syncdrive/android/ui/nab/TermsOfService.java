/*
 * Shows the terms-of-service page in a WebView once the global configuration has been downloaded.
 * onCreate starts the download task and gives it a ConfigHandler. A message with what 0 loads the
 * terms URL, and 1 shows ConfigDialogRunnable's error dialog. A link followed from any page other
 * than the terms page opens in NabWebViewActivity, and this screen closes.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.bridato.syncdrive.android.model.nab.Util.AsyncTaskHandler;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.util.DownloadGlobalConfigTaskFactory;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

public class TermsOfService extends NabBaseActivity {
	
	WebView mWebView;

	@Inject
	DownloadGlobalConfigTaskFactory mDownloadGlobalConfigTaskFactory;
	@Inject
	AsyncTaskHandler mAsyncTaskHandler;
	
    /**
     * Created in a field initializer, so it binds to the looper of the thread that builds the
     * activity.
     */
    private ConfigHandler mHandler = new ConfigHandler(this);

    private boolean isAttachedToWindows = false;
    
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ActionBar actBar = getSupportActionBar();
		if (actBar != null) {
			actBar.setDisplayHomeAsUpEnabled(true);
			actBar.setLogo(R.drawable.transparent_icon);
			actBar.setTitle(R.string.str_content_provisioner_settings_tos);
		}
		setContentView(R.layout.terms_of_service);
		setProgressBarIndeterminateVisibility(true);

		mWebView = (WebView) findViewById(R.id.terms_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebClient());
		mAsyncTaskHandler.executeAsyncTask(
		        mDownloadGlobalConfigTaskFactory.newDownloadGlobalConfigTask(mHandler));
	}
	
	private class WebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Checks the page currently shown rather than the link. While the terms page is shown,
			// the WebView loads the link itself; on any other page the link opens a new activity
			// and this one finishes.
			if (mWebView.getUrl().contains(mApiConfigManager.getTermsOfServiceUrl())) {
				return false;
			}
			Intent launchIntent = new Intent(TermsOfService.this, NabWebViewActivity.class);
			launchIntent.setData(Uri.parse(url));
			startActivity(launchIntent);
			finish();
			return true;
		}
	}

	/**
	 * This handler will handle any event passed from the DownloadConfig Task
	 */
	static class ConfigHandler extends Handler {

	    /**
	     * A weak reference, so a pending handler does not keep a closed activity alive. Messages
	     * that arrive after it has been collected are ignored.
	     */
	    private final WeakReference<TermsOfService> serviceRef;

	    ConfigHandler(TermsOfService activity) {
	        serviceRef = new WeakReference<TermsOfService>(activity);
	    }

	    @Override
	    public void handleMessage(Message msg) {
	        TermsOfService service = serviceRef.get();
	        if (service != null) {
	            switch (msg.what) {
	            case 0:
	                // The fields are checked because the message may arrive before the view is set
	                // or after it is gone.
	                if (service.mWebView != null && service.mApiConfigManager != null) {
	                    service.mWebView.loadUrl(service.mApiConfigManager.getTermsOfServiceUrl());
	                }
	                break;
	            case 1:
	                service.runOnUiThread(new ConfigDialogRunnable(this, service));
	                break;
	            default:
	                break;
	            }
	        }
	    }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's home button closes the screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
            return true;
        }else{
        	return super.onOptionsItemSelected(item);
        }
	}

	@Override
	public void initView() {
	}
}
