package com.bridato.syncdrive.android.ui.adapters;

import com.bridato.syncdrive.android.model.PageCountHelper;
import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl.ShareDataEndPointImpl;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl.ShareResourceDataEndPointImpl;
import com.bridato.syncdrive.android.model.gui.description.dto.AbstractCursorDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.fragments.QueryLogicHelper;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ActivityRuntimeState;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.minonia.storage.Storage;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Builds the cursor paging mechanism of a share list from the app's shared services. Not generic,
 * so that the object graph can make it; each list takes it for its own item type.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class CursorListPagingMechanismFactoryImpl implements CursorListPagingMechanismFactory {

    private final Log log;
    private final Storage storage;
    private final AuthenticationStorage authenticationStorage;
    private final Provider<ShareDataEndPointImpl> shareDataEndPointProvider;
    private final Provider<ShareResourceDataEndPointImpl> shareResourceEndPointProvider;
    private final ToastFactory toastFactory;
    private final WarningFactory warningFactory;
    private final BaseActivityUtils activityUtils;
    private final ActivityRuntimeState activityRuntimeState;
    private final OfflineModeManager offlineModeManager;
    private final DialogFactory dialogFactory;
    private final PageCountHelper pageCountHelper;
    private final QueryLogicHelper queryLogicHelper;

    @Inject
    public CursorListPagingMechanismFactoryImpl(Log log, Storage storage, AuthenticationStorage authenticationStorage,
            Provider<ShareDataEndPointImpl> shareDataEndPointProvider,
            Provider<ShareResourceDataEndPointImpl> shareResourceEndPointProvider, ToastFactory toastFactory,
            WarningFactory warningFactory, BaseActivityUtils activityUtils, ActivityRuntimeState activityRuntimeState,
            OfflineModeManager offlineModeManager, DialogFactory dialogFactory, PageCountHelper pageCountHelper,
            QueryLogicHelper queryLogicHelper) {
        this.log = log;
        this.storage = storage;
        this.authenticationStorage = authenticationStorage;
        this.shareDataEndPointProvider = shareDataEndPointProvider;
        this.shareResourceEndPointProvider = shareResourceEndPointProvider;
        this.toastFactory = toastFactory;
        this.warningFactory = warningFactory;
        this.activityUtils = activityUtils;
        this.activityRuntimeState = activityRuntimeState;
        this.offlineModeManager = offlineModeManager;
        this.dialogFactory = dialogFactory;
        this.pageCountHelper = pageCountHelper;
        this.queryLogicHelper = queryLogicHelper;
    }

    @Override
    public CursorListPagingMechanism create(PagingActivity pagingActivity, PagingAdapter pagingAdapter,
            ListQueryDto listQueryDto, boolean autoRefresh) {
        return new CursorListPagingMechanism(log, storage, authenticationStorage, shareDataEndPointProvider,
                shareResourceEndPointProvider, toastFactory, warningFactory, activityUtils, activityRuntimeState,
                offlineModeManager, dialogFactory, pagingActivity, pagingAdapter, listQueryDto, autoRefresh,
                pageCountHelper, queryLogicHelper);
    }
}
