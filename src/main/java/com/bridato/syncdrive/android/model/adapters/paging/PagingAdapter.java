package com.bridato.syncdrive.android.model.adapters.paging;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback.ProgressAction;
import com.bridato.syncdrive.android.model.gui.description.dto.AbstractDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionContainer;

/**
 * An adapter fed page by page by a paging mechanism: told when a page has loaded, when loading
 * failed and which progress state to show.
 */
public interface PagingAdapter<T> {

    int getPositionOf(AbstractDescriptionItem item);

    void onDataSetChanged(boolean animate, int addedItems, DescriptionContainer<T> container, boolean fromSwap);

    void onDataChanged();

    void onDataSetNotProvided(Exception e, boolean isFetchingAll);

    boolean handleProgressAction(ProgressAction progressAction);

    String[] getItemUids(int position);

    void refresh();

    void onScrolled(int currentPosition);
}
