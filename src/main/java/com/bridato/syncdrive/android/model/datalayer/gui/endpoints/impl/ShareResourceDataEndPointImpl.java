package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.cs.ShareManager;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.ShareResourceDataEndPoint;
import com.bridato.syncdrive.android.model.gui.description.dto.AbstractCursorDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionContainer;
import com.bridato.syncdrive.android.model.gui.description.dto.ShareResourceDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareResourcesQueryDto;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

/**
 * Loads pages of a share's resources through ShareManager in the background; the page carries
 * the cursors of the next and previous page. A page without a next cursor is the last one.
 */
public class ShareResourceDataEndPointImpl implements ShareResourceDataEndPoint {

    private final ShareManager shareManager;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Inject
    public ShareResourceDataEndPointImpl(ShareManager shareManager) {
        this.shareManager = shareManager;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends AbstractCursorDescriptionItem> void getShareResources(final ListQueryDto query,
            final AbstractListGuiCallback<DescriptionContainer<T>> callback) {
        callback.onLoadStarted();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ShareResourcesQueryDto resourcesQuery = (ShareResourcesQueryDto) query;
                    int start = Math.max(1, query.getStartItem());
                    int pageSize = query.getEndItem() >= start ? query.getEndItem() - start + 1 : query.getPageSize();
                    List<ShareResourceDescriptionItem> items = new ArrayList<ShareResourceDescriptionItem>();
                    String[] links = shareManager.getResourcesOfShare2(resourcesQuery.getShareUid(), null, null,
                            resourcesQuery.getCursor(), pageSize, items, resourcesQuery.isOwner());
                    DescriptionContainer<T> container = new DescriptionContainer<T>();
                    container.setResultList((List<T>) (List<?>) items);
                    container.setStartItem(start);
                    container.setEndItem(start + items.size() - 1);
                    container.setTotalCount(start + items.size() - 1);
                    if (links != null) {
                        container.setNextLink(links[0]);
                        container.setPrevLink(links[1]);
                    }
                    container.setFinalContainer(links == null || links[0] == null);
                    callback.onLoadFinished();
                    if (!callback.isCancelled()) {
                        callback.onSuccess(container);
                    }
                } catch (ModelException e) {
                    callback.onLoadFinished();
                    if (!callback.isCancelled()) {
                        callback.onError(e);
                    }
                }
            }
        });
    }
}
