package com.bridato.syncdrive.android.ui.adapters;

import android.widget.GridView;
import android.widget.ListView;

import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.description.visitor.DescriptionVisitorImpl;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.util.ResourcesHelper;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Builds the adapter of a data list for its screen.
 */
public class DescriptionItemAdapterFactory {

    private final Log log;
    private final ApiConfigManager apiConfigManager;
    private final BaseActivityUtils baseActivityUtils;
    private final ResourcesHelper resourcesHelper;
    private final ThumbnailCacheManagerProvider thumbnailCacheManagerProvider;
    private final DynamicListsPagingMechanismFactory pagingMechanismFactory;
    private final Provider<DescriptionVisitorImpl> visitorProvider;

    @Inject
    public DescriptionItemAdapterFactory(Log log, ApiConfigManager apiConfigManager,
            BaseActivityUtils baseActivityUtils, ResourcesHelper resourcesHelper,
            ThumbnailCacheManagerProvider thumbnailCacheManagerProvider,
            DynamicListsPagingMechanismFactory pagingMechanismFactory,
            Provider<DescriptionVisitorImpl> visitorProvider) {
        this.log = log;
        this.apiConfigManager = apiConfigManager;
        this.baseActivityUtils = baseActivityUtils;
        this.resourcesHelper = resourcesHelper;
        this.thumbnailCacheManagerProvider = thumbnailCacheManagerProvider;
        this.pagingMechanismFactory = pagingMechanismFactory;
        this.visitorProvider = visitorProvider;
    }

    public DescriptionItemAdapter create(PagingActivity screen, ListView listView, GridView gridView,
            ListQueryDto query, boolean autoLoad, byte adapterViewMode) {
        return new DescriptionItemAdapter(screen.getActivity(), log, apiConfigManager, baseActivityUtils,
                resourcesHelper, thumbnailCacheManagerProvider, pagingMechanismFactory, visitorProvider.get(),
                screen, listView, gridView, query, autoLoad, adapterViewMode);
    }
}
