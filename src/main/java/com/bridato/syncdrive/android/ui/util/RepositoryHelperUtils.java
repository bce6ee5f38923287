package com.bridato.syncdrive.android.ui.util;

import android.os.Build;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;

import javax.inject.Inject;

/**
 * Names repositories for the screens: the app's own (default) repository shows as the phone it
 * backs up (its model name); any other keeps its own name.
 */
public class RepositoryHelperUtils {

    private final ApiConfigManager apiConfigManager;

    @Inject
    public RepositoryHelperUtils(ApiConfigManager apiConfigManager) {
        this.apiConfigManager = apiConfigManager;
    }

    public String getDisplayName(String repoName) {
        if (repoName != null && repoName.equals(apiConfigManager.getRepositoryName())) {
            return Build.MODEL;
        }
        return repoName;
    }
}
