package com.bridato.syncdrive.android.ui.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback.ProgressAction;
import com.bridato.syncdrive.android.model.gui.description.dto.AbstractDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionContainer;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.gui.widget.ItemsListView;
import com.bridato.syncdrive.android.ui.gui.widget.SquareItemsGridView;
import com.bridato.syncdrive.android.ui.util.ResourcesHelper;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the adapters of the data lists: the items come page by page from a paging mechanism;
 * the adapter keeps the header rows, the selection, the loading state and the empty message, and
 * is bound to a list view or a grid view.
 */
public abstract class AbstractDescriptionItemAdapter<T> extends BaseAdapter {

    /**
     * Whether the thumbnails of the visible grid rows are swapped in from RAM now.
     */
    public static class SwapSettings {
        private volatile boolean swapActive = false;

        public final boolean isSwapActive() {
            return swapActive;
        }

        public final void setSwapActive(boolean swapActive) {
            this.swapActive = swapActive;
        }
    }

    /**
     * The in-RAM thumbnails of an adapter.
     */
    public interface ThumbnailProvider {
        Map<String, ?> getThumbnailCache();
    }

    protected final Context context;
    protected final Log mLog;
    protected final ApiConfigManager apiConfigManager;
    protected final BaseActivityUtils activityUtils;
    protected final ResourcesHelper resourcesHelper;
    protected final PagingActivity pagingActivity;
    protected final ThumbnailCacheManagerProvider thumbnailCacheManagerProvider;
    protected final ListQueryDto listQueryDto;
    protected final int previewSize;
    protected LayoutInflater inflater;
    protected ListView listView;
    protected GridView gridView;
    protected SquareItemsGridView squareItemsGridView;
    protected ItemsListView itemsListView;

    /** The mechanism of a cursor-paged list; other lists use their own. */
    protected CursorListPagingMechanism cursorPagingMechanism;
    protected RamThumbnailSwappingHandler thumbnailSwappingHandler;
    protected ThumbnailProvider thumbnailProvider;
    protected final SwapSettings swapSettings = new SwapSettings();
    protected boolean thumbnailSwapping = false;
    protected boolean swapAllowed = true;
    protected RamThumbnailSwappingHandler.ViewMovingAction movingAction = RamThumbnailSwappingHandler.ViewMovingAction.TO_BOTTOM;
    protected float thumbnailRatio = 1.0f;
    protected boolean tabletMode = false;

    protected boolean hasHeader = false;
    protected int headerCount = 0;
    protected View headerView;

    /** False while a row shows a placeholder because its item is not loaded yet. */
    protected boolean dataAvailable = true;
    protected boolean loaded = false;
    protected boolean selectionMode = false;
    protected ProgressAction progressAction;
    private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    protected AbstractDescriptionItemAdapter(Context context, Log log, ApiConfigManager apiConfigManager,
            BaseActivityUtils baseActivityUtils, ResourcesHelper resourcesHelper, PagingActivity pagingActivity,
            ThumbnailCacheManagerProvider thumbnailCacheManagerProvider, ListQueryDto queryDto, ListView listView,
            GridView gridView, int previewSize) {
        this.context = context;
        this.mLog = log;
        this.apiConfigManager = apiConfigManager;
        this.activityUtils = baseActivityUtils;
        this.resourcesHelper = resourcesHelper;
        this.pagingActivity = pagingActivity;
        this.thumbnailCacheManagerProvider = thumbnailCacheManagerProvider;
        this.listQueryDto = queryDto;
        this.listView = listView;
        this.gridView = gridView;
        this.previewSize = previewSize;
        this.inflater = context == null ? null : LayoutInflater.from(context);
    }

    /** The paging mechanism that feeds this adapter. */
    protected AbstractListPagingMechanism getMechanism() {
        return cursorPagingMechanism;
    }

    // ---- paging callbacks ----

    public void onDataSetChanged(boolean animate, int addedItems, DescriptionContainer<T> container, boolean fromSwap) {
        loaded = true;
        notifyDataSetChanged();
    }

    public void onDataChanged() {
        notifyDataSetChanged();
    }

    public void onDataSetNotProvided(Exception e, boolean isFetchingAll) {
        loaded = true;
        notifyDataSetChanged();
    }

    public boolean handleProgressAction(ProgressAction progressAction) {
        this.progressAction = progressAction;
        return true;
    }

    public int getPositionOf(AbstractDescriptionItem item) {
        int count = getDataCount();
        AbstractListPagingMechanism mechanism = getMechanism();
        for (int i = 0; mechanism != null && i < count; i++) {
            if (item != null && item.equals(mechanism.peekItemAt(i))) {
                return i + headerCount;
            }
        }
        return -1;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public abstract boolean isFetching();

    public abstract void clearPaging();

    public abstract List<String> getSelectedUids();

    /** Lets go of the paging mechanism and its pages. */
    public void onRelease() {
        AbstractListPagingMechanism mechanism = getMechanism();
        if (mechanism != null) {
            mechanism.release();
        }
    }

    // ---- rows ----

    /** Items of the list, without the header rows. */
    public int getDataCount() {
        AbstractListPagingMechanism mechanism = getMechanism();
        return mechanism == null ? 0 : mechanism.getItemCount();
    }

    public final int getTotalItemCount() {
        return getDataCount();
    }

    @Override
    public int getCount() {
        return getDataCount() + (hasHeader ? headerCount : 0);
    }

    @Override
    public Object getItem(int position) {
        AbstractListPagingMechanism mechanism = getMechanism();
        int index = position - (hasHeader ? headerCount : 0);
        return mechanism == null || index < 0 ? null : mechanism.getItemAt(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    public String getEmptyMessage() {
        return context == null ? "" : context.getString(R.string.data_list_empty);
    }

    /** Resets a recycled row before it is bound again. */
    protected void prepareView(View view) {
        if (view != null) {
            view.setSelected(false);
            view.setVisibility(View.VISIBLE);
        }
    }

    /** Remembers which position a row shows. */
    protected void bindPosition(View view, int position) {
        if (view != null) {
            view.setTag(R.id.data_row_position, position);
        }
    }

    /** Gives a child of a tablet row the row's full height. */
    protected void adjustChildView(View row, int childId) {
        View child = row.findViewById(childId);
        if (child != null) {
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params != null) {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                child.setLayoutParams(params);
            }
        }
    }

    // ---- selection ----

    public final boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            deselectAll();
        }
        notifyDataSetChanged();
    }

    public final void setSelected(AbstractDescriptionItem item, boolean selected) {
        if (item != null) {
            item.setSelected(selected);
        }
    }

    public final List<T> getSelectedItems() {
        List<T> items = new ArrayList<T>();
        AbstractListPagingMechanism mechanism = getMechanism();
        int count = getDataCount();
        for (int i = 0; mechanism != null && i < count; i++) {
            Object item = mechanism.peekItemAt(i);
            if (item instanceof AbstractDescriptionItem && ((AbstractDescriptionItem) item).isSelected()) {
                items.add((T) item);
            }
        }
        return items;
    }

    public final int getSelectedCount() {
        return getSelectedItems().size();
    }

    public final void deselectAll() {
        for (Object item : getSelectedItems()) {
            ((AbstractDescriptionItem) item).setSelected(false);
        }
        notifyDataSetChanged();
    }

    // ---- observers ----

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // unregisterObservers may have let go of it already, before its list drops the adapter.
        if (observers.remove(observer)) {
            super.unregisterDataSetObserver(observer);
        }
    }

    public final void unregisterObservers() {
        for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
            unregisterDataSetObserver(observer);
        }
    }

    public void destroy() {
        onRelease();
    }
}
