package com.bridato.syncdrive.android.ui.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.util.Log;

/**
 * Base of the app's plain list adapters: holds the context, the log and the configuration.
 */
public abstract class AbstractBaseAdapter extends BaseAdapter {

    protected final Context context;
    protected final Log mLog;
    protected final ApiConfigManager apiConfigManager;

    protected AbstractBaseAdapter(Context context, Log log, ApiConfigManager apiConfigManager) {
        this.context = context;
        this.mLog = log;
        this.apiConfigManager = apiConfigManager;
    }
}
