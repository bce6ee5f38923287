package com.bridato.syncdrive.android.model.datalayer.gui.endpoints;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.AbstractCursorDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionContainer;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;

/**
 * Loads a page of the user's shares, as a ShareQueryDto describes it.
 */
public interface ShareDataEndPoint {

    <T extends AbstractCursorDescriptionItem> void getShares(ListQueryDto query,
            AbstractListGuiCallback<DescriptionContainer<T>> callback);
}
