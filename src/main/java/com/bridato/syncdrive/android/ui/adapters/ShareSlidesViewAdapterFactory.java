package com.bridato.syncdrive.android.ui.adapters;

import com.bridato.syncdrive.android.model.cs.dto.ResourceSummaryGroup;
import com.bridato.syncdrive.android.model.visitor.ShareVisitor;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;

import javax.inject.Inject;

/**
 * Builds the slides adapter of one share's card.
 */
public class ShareSlidesViewAdapterFactory {

    @Inject
    public ShareSlidesViewAdapterFactory() {
    }

    public ShareSlidesViewAdapter create(PagingActivity pagingActivity, ResourceSummaryGroup[] groups,
            ShareVisitor visitor, String shareContentToken) {
        return new ShareSlidesViewAdapter(pagingActivity, groups, visitor, shareContentToken);
    }
}
