package com.bridato.syncdrive.android.model;

import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;

import javax.inject.Inject;

/**
 * How many items one page of a list holds: shares page by 20, everything else by 30.
 */
public class PageCountHelper {

    static final int SHARE_PAGE_SIZE = 20;
    static final int DEFAULT_PAGE_SIZE = 30;

    @Inject
    public PageCountHelper() {
    }

    public int getPageSize(ListQueryDto query) {
        String type = query == null ? null : query.getTypeOfItem();
        if (type != null && type.contains("SHARE")) {
            return SHARE_PAGE_SIZE;
        }
        return DEFAULT_PAGE_SIZE;
    }
}
