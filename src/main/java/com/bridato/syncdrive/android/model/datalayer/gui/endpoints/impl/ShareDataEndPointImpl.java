package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.cs.ShareDefinitionParameters;
import com.bridato.syncdrive.android.model.datalayer.api.cs.ShareManager;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.ShareDataEndPoint;
import com.bridato.syncdrive.android.model.gui.description.dto.AbstractCursorDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionContainer;
import com.bridato.syncdrive.android.model.gui.description.dto.ShareDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareQueryDto;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

/**
 * Loads pages of shares through ShareManager.loadShares in the background. A page shorter than
 * asked for is the last one.
 */
public class ShareDataEndPointImpl implements ShareDataEndPoint {

    private final ShareManager shareManager;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Inject
    public ShareDataEndPointImpl(ShareManager shareManager) {
        this.shareManager = shareManager;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends AbstractCursorDescriptionItem> void getShares(final ListQueryDto query,
            final AbstractListGuiCallback<DescriptionContainer<T>> callback) {
        callback.onLoadStarted();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ShareDefinitionParameters parameters = ((ShareQueryDto) query).getShareDefinitionParameters();
                    List<ShareDescriptionItem> shares = shareManager.loadShares(parameters);
                    if (shares == null) {
                        shares = new ArrayList<ShareDescriptionItem>();
                    }
                    int start = Math.max(1, query.getStartItem());
                    DescriptionContainer<T> container = new DescriptionContainer<T>();
                    container.setResultList((List<T>) (List<?>) shares);
                    container.setStartItem(start);
                    container.setEndItem(start + shares.size() - 1);
                    container.setTotalCount(start + shares.size() - 1);
                    container.setFinalContainer(parameters == null || shares.size() < parameters.getCount());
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
