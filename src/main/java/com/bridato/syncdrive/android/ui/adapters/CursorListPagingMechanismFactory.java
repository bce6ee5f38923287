/*
 * Builds a CursorListPagingMechanism for a paging activity, its adapter and a list query, with a
 * flag that chooses whether the mechanism shows and hides progress automatically.
 */
package com.bridato.syncdrive.android.ui.adapters;

import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.gui.description.dto.AbstractCursorDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;

public interface CursorListPagingMechanismFactory<T extends AbstractCursorDescriptionItem> {
    CursorListPagingMechanism<T> create(PagingActivity pagingActivity, PagingAdapter<T> pagingAdapter, ListQueryDto listQueryDto, boolean autoRefresh);
}
