/*
 * Shows an upgrade web page in a WebView. onCreateView fills the placeholders of the configured
 * upgrade URL with URL-encoded account and locale values. If the network is available, it runs
 * UpgradeFragment$3 to get a token, set it as a cookie on the URL's host and load the page;
 * without a network it steps the paging activity back and may open a warning screen. Page scripts
 * call back into the app through the nativeclient object, and back key presses can be routed
 * through handleBackKey. pagingActivity, when set, supplies back navigation and an activity for
 * cookies and dialogs.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.bridato.syncdrive.android.model.auth.AuthenticationManager;
import com.bridato.syncdrive.android.model.configuration.Client;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ActivityRuntimeState;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.ui.gui.widget.DialogButtons;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import javax.inject.Inject;

public class UpgradeFragment extends AbstractBaseFragment
  implements View.OnClickListener
{

    @Inject
    AuthenticationStorage mAuthenticationStorage;
    @Inject
    AuthenticationManager mAuthenticationManager;
    @Inject
    DialogFactory mDialogFactory;
    @Inject
    ActivityRuntimeState mActivityRuntimeState;
    @Inject
    WifiStatusProvider mWifiStatusProvider;
    @Inject
    Client mClient;
    protected WebView webView = null;
    protected ProgressBar progressBar = null;
    /**
     * Set by the host through setPagingActivity. Every use is null-checked, so the fragment also
     * runs without it.
     */
    PagingActivity pagingActivity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // No container means no view; webView and progressBar stay null, which handleBackKey and
        // the progress methods tolerate.
        if(container == null) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.upgrade_fragment, null);

        progressBar = ((ProgressBar)rootView.findViewById(R.id.upgrade_progress));
        DialogButtons dialogButtons = (DialogButtons)rootView.findViewById(R.id.dialog_buttons);
        if (dialogButtons != null) {
            dialogButtons.setButtonsClickListener(this);
        }
        String baseUrl = mApiConfigManager.getUpgradeUrl();
        if (baseUrl != null) {
            // Each placeholder is replaced by an encoded value. For example, a user name "a b"
            // becomes "a+b", and a null value becomes the empty string.
            baseUrl = baseUrl.replace("${lcid}", encodeParam(mAuthenticationStorage.getLcid())).replace("${natco}", encodeParam(mApiConfigManager.getNatco())).replace("${username}", encodeParam(mAuthenticationStorage.getUserName())).replace("${language}", encodeParam(Locale.getDefault().getLanguage()));
        }
        // A cookie with the currently stored token is set before the fetch. UpgradeFragment$3 sets
        // it again with the token it obtains.
        syncCookies(mAuthenticationStorage.getToken(), baseUrl);
        webView = ((WebView)rootView.findViewById(R.id.upgrade_web_view));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString(mClient.getUserAgent());
        webView.setWebChromeClient(new UpgradeFragment$1(this));
        webView.setWebViewClient(new UpgradeFragment$2(this));
        // Exposes JavaScriptInterface to page scripts as the global nativeclient object;
        // JavaScript was enabled just above.
        webView.addJavascriptInterface(new JavaScriptInterface(), "nativeclient");
        showProgress();
        if (mWifiStatusProvider.isNetworkAvailable()) {
            fetchAndLoadUrl(webView, baseUrl);
        } else {
            // Without a network the fragment navigates back at once. The warning screen also
            // depends on the runtime state allowing connectivity warnings.
            if (pagingActivity != null) {
                pagingActivity.goBack();
            }

            if (mActivityRuntimeState.isConnectivityWarningAllowed() == true) {
                Bundle extras = new Bundle();
                extras.putInt("TITLE", R.string.upgrade_warning_title);
                extras.putInt("HEAD", R.string.upgrade_warning_head);
                extras.putInt("BODY", R.string.upgrade_warning_body);
                Intent warningIntent = new Intent(getActivity(),
                        WarningActivity.class);
                warningIntent.putExtras(extras);
                startActivity(warningIntent);
            }
        }

        return rootView;
    }

    public final void setPagingActivity(PagingActivity pagingActivity)
    {
        this.pagingActivity = pagingActivity;
    }

    public final boolean handleBackKey(int keyCode)
    {
        boolean handled = false;
        // Returns true only when the back key was consumed by the WebView's history; otherwise the
        // caller keeps handling the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView != null) && (webView.canGoBack()))
        {
            webView.goBack();
            handled = true;
        }
        return handled;
    }

    private static String nullToEmpty(String value)
    {
        return value == null ? "" : value;
    }

    /**
     * Null is encoded as the empty string. If UTF-8 were refused, the raw value would be returned
     * unencoded.
     */
    private static String encodeParam(String value)
    {
        try {
            return URLEncoder.encode(nullToEmpty(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return nullToEmpty(value);
        }
    }

    protected final void syncCookies(String token, String urlToLoad)
    {
        // Starts as the full string, so a value that fails to parse as a URL is still used as the
        // cookie domain. A parsed URL yields only its host, dropping scheme, port and path.
        String domainStr = urlToLoad;
        try
        {
            URL url = new URL(urlToLoad);
            mLog.d("UpgradeFrament", "url.host: %s", url.getHost());
            domainStr = url.getHost();
        }
        catch (MalformedURLException e1)
        {
            e1.printStackTrace();
        }

        CookieManager cookieManager = CookieManager.getInstance();
        Activity activity = getActivity();
        // Falls back to the paging activity's activity when the fragment is detached. With neither
        // available, no cookie is written.
        if((activity == null) && (pagingActivity != null)) {
            activity = pagingActivity.getActivity();
        }
        if(activity != null) {
            // CookieSyncManager needs an instance created from a context before
            // getInstance().sync() can be called below.
            CookieSyncManager.createInstance(activity);
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(domainStr, "NWB=" + token + ";");
            CookieSyncManager.getInstance().sync();
        }
    }

    protected final void fetchAndLoadUrl(final WebView webView, final String urlToLoad)
    {
        // Creates a new task on each call; the WebView and URL are handed to it for loading after
        // the token step.
        new UpgradeFragment$3(this, mLog, urlToLoad, webView).execute(new Void[0]);
    }
                                        
    protected final void showWarningDialog()
    {
        // The paging activity's host activity owns the dialog, or else this fragment's activity.
        if (mActivityRuntimeState.isConnectivityWarningAllowed() == true) {
            Activity owner = pagingActivity != null ? pagingActivity.getActivity() : getActivity();
            UpgradeFragment$4 okButtonListener = new UpgradeFragment$4(this);
            DialogDetails ad = new DialogDetails(owner, 
                    DialogDetails.MessageType.WARNING, 
                    getString(R.string.upgrade_warning_title), 
                    getString(R.string.upgrade_warning_head), 
                    getString(R.string.ok),
                    okButtonListener, null, null);
            CustomAlertDialog dialog = mDialogFactory.createDialog(ad);
            dialog.setOwnerActivity(owner);
            // The body text is set on the dialog after it is created, and the dialog is shown
            // through this fragment's own activity.
            CharSequence cs = getString(R.string.upgrade_warning_body);
            dialog.setBodyText(cs);
            Activity activity = getActivity();
            mDialogFactory.showDialog(activity, dialog);
        }
    }

    public class JavaScriptInterface
    {
        public JavaScriptInterface()
        {
        }

        /**
         * Called from page JavaScript as nativeclient.back(); it steps the paging activity back
         * when one is set.
         */
        public void back()
        {
            if (pagingActivity != null)
                pagingActivity.goBack();
        }
    }

    @Override
    public void onClick(View view)
    {
        // Any button in the dialog button bar goes back; the clicked view is not checked.
        if (pagingActivity != null)
            pagingActivity.goBack();
    }

    protected final void showProgress()
    {
        // Null before onCreateView runs or when it returned early, so both progress methods then
        // do nothing.
        if (progressBar != null) {
            progressBar.setVisibility(0);
        }
    }

    protected final void hideProgress()
    {
        if (progressBar != null) {
            progressBar.setVisibility(8);
        }
    }
}
