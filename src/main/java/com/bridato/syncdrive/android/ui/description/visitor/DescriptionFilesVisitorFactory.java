package com.bridato.syncdrive.android.ui.description.visitor;

import com.bridato.syncdrive.android.ui.adapters.DescriptionItemAdapter;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;

import javax.inject.Inject;

/**
 * Builds the visitor that opens the items of one data list.
 */
public class DescriptionFilesVisitorFactory {

    @Inject
    public DescriptionFilesVisitorFactory() {
    }

    public DescriptionFilesVisitor create(PagingActivity screen, int mode, byte itemType, DescriptionItemAdapter adapter) {
        return new DescriptionFilesVisitor(screen, mode, itemType, adapter);
    }
}
