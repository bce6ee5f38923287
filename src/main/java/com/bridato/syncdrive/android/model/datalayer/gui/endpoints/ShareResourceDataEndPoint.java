package com.bridato.syncdrive.android.model.datalayer.gui.endpoints;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.AbstractCursorDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionContainer;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;

/**
 * Loads a page of a share's resources, as a ShareResourcesQueryDto describes it.
 */
public interface ShareResourceDataEndPoint {

    <T extends AbstractCursorDescriptionItem> void getShareResources(ListQueryDto query,
            AbstractListGuiCallback<DescriptionContainer<T>> callback);
}
