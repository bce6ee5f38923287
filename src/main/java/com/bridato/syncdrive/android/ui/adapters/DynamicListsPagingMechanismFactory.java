package com.bridato.syncdrive.android.ui.adapters;

import com.bridato.syncdrive.android.model.PageCountHelper;
import com.bridato.syncdrive.android.model.adapters.RamDescriptionContainerHandler;
import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.LocalDataEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.RemoteDataEndPoint;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ActivityRuntimeState;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.minonia.storage.DataStorage;
import com.minonia.storage.Storage;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Builds the paging mechanism of one dynamic list from the app's shared services.
 */
public class DynamicListsPagingMechanismFactory {

    private final Log log;
    private final ApiConfigManager apiConfigManager;
    private final Storage storage;
    private final AuthenticationStorage authenticationStorage;
    private final Provider<LocalDataEndPoint> localEndPointProvider;
    private final Provider<RemoteDataEndPoint> remoteEndPointProvider;
    private final DataStorage dataStorage;
    private final DeviceProperties deviceProperties;
    private final OfflineModeManager offlineModeManager;
    private final PageCountHelper pageCountHelper;
    private final DialogFactory dialogFactory;
    private final ToastFactory toastFactory;
    private final WarningFactory warningFactory;
    private final BaseActivityUtils baseActivityUtils;
    private final ActivityRuntimeState activityRuntimeState;
    private final RamDescriptionContainerHandler sharedRamContainerHandler;

    @Inject
    public DynamicListsPagingMechanismFactory(Log log, ApiConfigManager apiConfigManager, Storage storage,
            AuthenticationStorage authenticationStorage, Provider<LocalDataEndPoint> localEndPointProvider,
            Provider<RemoteDataEndPoint> remoteEndPointProvider, DataStorage dataStorage,
            DeviceProperties deviceProperties, OfflineModeManager offlineModeManager, PageCountHelper pageCountHelper,
            DialogFactory dialogFactory, ToastFactory toastFactory, WarningFactory warningFactory,
            BaseActivityUtils baseActivityUtils, ActivityRuntimeState activityRuntimeState,
            RamDescriptionContainerHandler sharedRamContainerHandler) {
        this.log = log;
        this.apiConfigManager = apiConfigManager;
        this.storage = storage;
        this.authenticationStorage = authenticationStorage;
        this.localEndPointProvider = localEndPointProvider;
        this.remoteEndPointProvider = remoteEndPointProvider;
        this.dataStorage = dataStorage;
        this.deviceProperties = deviceProperties;
        this.offlineModeManager = offlineModeManager;
        this.pageCountHelper = pageCountHelper;
        this.dialogFactory = dialogFactory;
        this.toastFactory = toastFactory;
        this.warningFactory = warningFactory;
        this.baseActivityUtils = baseActivityUtils;
        this.activityRuntimeState = activityRuntimeState;
        this.sharedRamContainerHandler = sharedRamContainerHandler;
    }

    /**
     * @param sharedRamCache whether the list keeps its pages in the app's shared RAM cache rather
     *            than its own
     * @param refreshOnResume whether the list shows the loading dialog and reloads when resumed
     */
    public DynamicListsPagingMechanism create(PagingActivity activity, PagingAdapter<DescriptionItem> adapter,
            ListQueryDto query, boolean sharedRamCache, boolean refreshOnResume) {
        RamDescriptionContainerHandler ramHandler = sharedRamCache ? sharedRamContainerHandler
                : new RamDescriptionContainerHandler();
        return new DynamicListsPagingMechanism(log, apiConfigManager, storage, authenticationStorage,
                localEndPointProvider, remoteEndPointProvider, dataStorage, deviceProperties, offlineModeManager,
                pageCountHelper, dialogFactory, toastFactory, warningFactory, baseActivityUtils, activityRuntimeState,
                activity, adapter, query, ramHandler, refreshOnResume);
    }
}
