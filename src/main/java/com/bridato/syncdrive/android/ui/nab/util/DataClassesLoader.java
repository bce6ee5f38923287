package com.bridato.syncdrive.android.ui.nab.util;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.bridato.syncdrive.android.model.nab.Util.DBMappingXmlParser;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;
import com.bridato.syncdrive.android.ui.util.BaInstalledHelper;

/** Loads the data classes of the sign-up step off the UI thread. */
public class DataClassesLoader extends AsyncTaskLoader<DataClass[]> {

    private final ApiConfigManager apiConfigManager;
    private final BaseActivityUtils baseActivityUtils;
    private final NabUtil nabUtil;
    private final BaInstalledHelper baInstalledHelper;
    private final DBMappingXmlParser dbMappingXmlParser;
    private final AuthenticationStorage authenticationStorage;
    private DataClass[] data;

    public DataClassesLoader(Context context, ApiConfigManager apiConfigManager, BaseActivityUtils baseActivityUtils,
            NabUtil nabUtil, BaInstalledHelper baInstalledHelper, DBMappingXmlParser dbMappingXmlParser,
            AuthenticationStorage authenticationStorage) {
        super(context);
        this.apiConfigManager = apiConfigManager;
        this.baseActivityUtils = baseActivityUtils;
        this.nabUtil = nabUtil;
        this.baInstalledHelper = baInstalledHelper;
        this.dbMappingXmlParser = dbMappingXmlParser;
        this.authenticationStorage = authenticationStorage;
    }

    @Override
    public DataClass[] loadInBackground() {
        return DataClass.getDataClasses(getContext(), apiConfigManager, nabUtil, baInstalledHelper,
                baseActivityUtils, authenticationStorage);
    }

    @Override
    public void deliverResult(DataClass[] result) {
        data = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        }
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        data = null;
    }
}
