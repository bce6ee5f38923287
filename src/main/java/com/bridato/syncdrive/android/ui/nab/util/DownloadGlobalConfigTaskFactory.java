package com.bridato.syncdrive.android.ui.nab.util;

import android.os.Handler;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Creates a global config download that reports to the given handler.
 */
public class DownloadGlobalConfigTaskFactory {

    private final Log log;
    private final ApiConfigUpdater apiConfigUpdater;
    private final ApiConfigManager apiConfigManager;

    @Inject
    public DownloadGlobalConfigTaskFactory(Log log, ApiConfigUpdater apiConfigUpdater,
            ApiConfigManager apiConfigManager) {
        this.log = log;
        this.apiConfigUpdater = apiConfigUpdater;
        this.apiConfigManager = apiConfigManager;
    }

    public DownloadGlobalConfigTask newDownloadGlobalConfigTask(Handler handler) {
        return new DownloadGlobalConfigTask(handler, log, apiConfigUpdater, apiConfigManager);
    }
}
