package com.bridato.syncdrive.android.model.visitor;

import com.bridato.syncdrive.android.model.adapters.helpers.ResourceViewHolder;
import com.bridato.syncdrive.android.model.adapters.helpers.ShareViewHolder;
import com.bridato.syncdrive.android.model.adapters.helpers.ViewHolder;
import com.bridato.syncdrive.android.model.cs.dto.ResourceSummaryGroup;
import com.bridato.syncdrive.android.model.gui.description.dto.ShareDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.ShareResourceDescriptionItem;

/**
 * Binds shares and their resources to the rows of the share lists.
 */
public interface ShareVisitor {

    /** Told when a resource of a share's slides is tapped. */
    interface OnResourceClickListener {
    }

    void setOnResourceClickListener(OnResourceClickListener listener);

    void bindResourceSummaryGroup(ResourceSummaryGroup group, ViewHolder holder, String shareContentToken);

    void bindShareItem(ShareDescriptionItem share, ShareViewHolder holder);

    void bindShareDescription(ShareDescriptionItem data, ViewHolder holder);

    void bindEmptyIcon(ViewHolder holder);

    void bindResourceItem(ShareResourceDescriptionItem data, ResourceViewHolder holder);

    void clearCache();

    void release();
}
