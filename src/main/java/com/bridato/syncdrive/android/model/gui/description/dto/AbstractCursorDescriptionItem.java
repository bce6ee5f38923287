package com.bridato.syncdrive.android.model.gui.description.dto;

import com.bridato.syncdrive.android.model.adapters.helpers.ViewHolder;
import com.bridato.syncdrive.android.model.visitor.ShareVisitor;

/**
 * An item of a list that pages by cursor (shares and their resources): it binds itself through
 * the share visitor.
 */
public abstract class AbstractCursorDescriptionItem extends DescriptionItem {
    private static final long serialVersionUID = 1L;

    public abstract void acceptVisitor(ShareVisitor visitor, ViewHolder holder);

    @Override
    public String getSingleDescriptionItemRepoPath() {
        return getContentToken();
    }
}
