/*
 * Obtains a session token and then loads the upgrade page. doInBackground calls fetchToken.
 * onPostExecute then writes the token as a cookie for the URL's host and loads the URL into the
 * WebView, or shows the fragment's warning dialog when no token was obtained.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.webkit.WebView;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.util.Log;

  class UpgradeFragment$3 extends AsyncTask<Void, Void, String>
  {
    final UpgradeFragment fragment;
    final String url;
    final WebView webView;

    UpgradeFragment$3(UpgradeFragment fragment, Log log, String url, WebView webView)
    {
      super(log);
      this.fragment = fragment;
      this.url = url;
      this.webView = webView;
    }

    private String fetchToken()
    {
      String token = null;
      // In state 2 the token is refreshed by authenticating first; in any other state the stored
      // token is used as it is. A ModelException shows the warning and leaves the token null.
      if (this.fragment.mAuthenticationStorage.isInState(2))
      {
        try
        {
          this.fragment.mAuthenticationManager.authenticate();
          token = this.fragment.mAuthenticationStorage.getToken();
        }
        catch (ModelException e)
        {
          e.printStackTrace();
          this.fragment.showWarningDialog();
        }
      }
      else
      {
        token = this.fragment.mAuthenticationStorage.getToken();
      }
      return token;
    }

    @Override
    protected String doInBackground(Void... params)
    {
      return fetchToken();
    }

    @Override
    protected void onPostExecute(String token)
    {
      // A null token, from failed authentication or from getToken returning null, skips loading
      // and shows the warning.
      if (token != null)
      {
        this.fragment.syncCookies(token, this.url);
        this.webView.loadUrl(this.url);
      }
      else
      {
        this.fragment.showWarningDialog();
      }
    }
  }
