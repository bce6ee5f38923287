package com.bridato.syncdrive.android.model.gui.description.dto;

import com.bridato.syncdrive.android.model.adapters.helpers.ViewHolder;
import com.bridato.syncdrive.android.model.visitor.ShareVisitor;

/**
 * The placeholder of a row whose data has not arrived: it shows an empty icon.
 */
public class NullCursorDescriptionItem extends AbstractCursorDescriptionItem {
    private static final long serialVersionUID = 1L;

    @Override
    public void acceptVisitor(ShareVisitor visitor, ViewHolder holder) {
        visitor.bindEmptyIcon(holder);
    }
}
