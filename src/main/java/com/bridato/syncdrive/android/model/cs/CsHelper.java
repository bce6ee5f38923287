package com.bridato.syncdrive.android.model.cs;

import android.content.Context;

import com.bridato.lcc.cs.CSOperationFactory;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.Client;
import com.minonia.util.Log;

/**
 * Makes the share-service operation factory for the configured service URL.
 */
public final class CsHelper {

    private static final String TAG = "CsHelper";

    private CsHelper() {
    }

    public static CSOperationFactory createOperationFactory(Context context, ApiConfigManager apiConfigManager,
            Log log, Client client) {
        String url = apiConfigManager.getCsUrl();
        log.debug(TAG, "createOperationFactory(%s)", url);
        return new CSOperationFactory(url);
    }
}
