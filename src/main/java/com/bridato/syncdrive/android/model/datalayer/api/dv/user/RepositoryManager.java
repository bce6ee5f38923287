package com.bridato.syncdrive.android.model.datalayer.api.dv.user;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.conn.DvClient;
import com.bridato.syncdrive.android.ui.util.RepositoryHelperUtils;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Makes the app's repository in the cloud file store (PUT repositories/{name}; an existing one
 * stays as it is).
 */
public class RepositoryManager {

    private static final String TAG = "RepositoryManager";

    private final DvClient client;
    private final ApiConfigManager apiConfigManager;
    private final Log log;

    @Inject
    public RepositoryManager(DvClient client, ApiConfigManager apiConfigManager, Log log) {
        this.client = client;
        this.apiConfigManager = apiConfigManager;
        this.log = log;
    }

    /** Makes the default repository that ApiConfigManager names. */
    public void createRepository(RepositoryHelperUtils repositoryHelperUtils) throws ModelException {
        String name = apiConfigManager.getRepositoryName();
        client.request("PUT", "repositories/" + android.net.Uri.encode(name), null, new byte[0]);
        log.debug(TAG, "repository %s (%s) ready", name,
                repositoryHelperUtils == null ? name : repositoryHelperUtils.getDisplayName(name));
    }
}
