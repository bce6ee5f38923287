package com.bridato.syncdrive.android.ui.adapters;

import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionContainer;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;

/**
 * Stands for a page that is asked for and not loaded yet: it holds no items.
 */
class NullDescriptionContainer extends DescriptionContainer<DescriptionItem> {

    NullDescriptionContainer(int startItem, int pageSize) {
        setNull(true);
        setStartItem(startItem);
        setEndItem(startItem + pageSize - 1);
    }
}
