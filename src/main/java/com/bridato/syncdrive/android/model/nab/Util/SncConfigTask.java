package com.bridato.syncdrive.android.model.nab.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.atp.AtpHelper;
import com.bridato.syncdrive.android.model.atp.NabAtpHelper;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.model.nab.SncConfigDownloadCallBack;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * After a login: takes the contacts service's tokens over (for a NabAtpHelper) and downloads the
 * SNC configuration of the account again, then tells the callback or the listener.
 */
public class SncConfigTask extends AsyncTask<Void, Void, Exception> {

    static final String TAG = "SncConfigTask";

    @Inject
    ApiConfigUpdater mApiConfigUpdater;
    @Inject
    ApiConfigManager mApiConfigManager;

    private final AtpHelper atpHelper;
    private final Context context;
    private final SncConfigDownloadCallBack callBack;
    private final OnDownloadListener listener;

    public SncConfigTask(Log log, AtpHelper atpHelper, Context context, SncConfigDownloadCallBack callBack) {
        this(log, atpHelper, context, callBack, null);
    }

    public SncConfigTask(Log log, AtpHelper atpHelper, Context context, OnDownloadListener listener) {
        this(log, atpHelper, context, null, listener);
    }

    private SncConfigTask(Log log, AtpHelper atpHelper, Context context, SncConfigDownloadCallBack callBack,
            OnDownloadListener listener) {
        super(log);
        this.atpHelper = atpHelper;
        this.context = context.getApplicationContext();
        this.callBack = callBack;
        this.listener = listener;
        ((InjectedApplication) this.context).inject(this);
    }

    @Override
    protected Exception doInBackground(Void... params) {
        if (atpHelper instanceof NabAtpHelper) {
            SharedPreferences prefs = context.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
            String lcid = prefs.getString("lcid", null);
            String slToken = prefs.getString("sl_token", null);
            if (!TextUtils.isEmpty(lcid) && !TextUtils.isEmpty(slToken)) {
                ((NabAtpHelper) atpHelper).updateCredentials(lcid, slToken, prefs.getString("refresh_token", null));
            }
        }
        try {
            mApiConfigUpdater.refreshConfig2(mApiConfigManager, true);
            return null;
        } catch (ModelException e) {
            mLog.w(TAG, "SNC config download failed: %s", e.getMessage());
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception error) {
        if (callBack != null) {
            callBack.sncConfigDownloadSuccess(error);
        }
        if (listener != null) {
            if (error == null) {
                listener.onDownloadSuccess();
            } else {
                listener.onDownloadFailure(error.getMessage());
            }
        }
    }
}
