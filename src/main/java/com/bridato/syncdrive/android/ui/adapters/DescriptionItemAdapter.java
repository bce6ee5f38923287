package com.bridato.syncdrive.android.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.adapters.helpers.ViewHolder;
import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.DocumentDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.FolderDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.GalleryAlbumsDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.MovieDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.NotSupportedDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.PictureAlbumsDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.PictureDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.RepositoryDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.SongDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.SongGroupsDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.TimeLineDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.VideoCollectionsDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.visitor.DescriptionVisitor;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.util.ResourcesHelper;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter of a data list (files, pictures, songs, albums, folders, repositories): its items
 * come page by page from a dynamic paging mechanism and each row is bound by the description
 * visitor that fits its kind. In grid mode a "new album" cell may come first.
 */
public class DescriptionItemAdapter extends AbstractDescriptionItemAdapter<DescriptionItem>
        implements PagingAdapter<DescriptionItem> {

    private final DescriptionVisitor visitor;
    private DynamicListsPagingMechanism pagingMechanism;
    private final byte adapterViewMode;
    private boolean hasParentFolder = false;
    private boolean headerShown = false;
    private View newAlbumView;

    public DescriptionItemAdapter(Context context, Log log, ApiConfigManager apiConfigManager,
            BaseActivityUtils baseActivityUtils, ResourcesHelper resourcesHelper,
            ThumbnailCacheManagerProvider thumbnailCacheManagerProvider,
            DynamicListsPagingMechanismFactory pagingMechanismFactory, DescriptionVisitor visitor,
            PagingActivity pagingActivity, ListView listView, GridView gridView, ListQueryDto query,
            boolean autoLoad, byte adapterViewMode) {
        super(context, log, apiConfigManager, baseActivityUtils, resourcesHelper, pagingActivity,
                thumbnailCacheManagerProvider, query, listView, gridView, 0);
        this.visitor = visitor;
        this.adapterViewMode = adapterViewMode;
        this.tabletMode = baseActivityUtils.isTablet();
        this.pagingMechanism = pagingMechanismFactory.create(pagingActivity, this, query, true, autoLoad);
        if (autoLoad) {
            this.pagingMechanism.startLoading();
        }
    }

    @Override
    protected AbstractListPagingMechanism getMechanism() {
        return pagingMechanism;
    }

    /** Binds the adapter to a new view of the same fragment (after a rotation). */
    public final void attach(PagingActivity fragment, ListView listView, GridView gridView) {
        this.listView = listView;
        this.gridView = gridView;
    }

    public final void setHasParentFolder(boolean hasParentFolder) {
        this.hasParentFolder = hasParentFolder;
    }

    public final void setHeaderShown(boolean headerShown) {
        this.headerShown = headerShown;
    }

    /** The "new album" cell, shown first in grid mode. */
    public final void setNewAlbumView(View newAlbumView) {
        this.newAlbumView = newAlbumView;
        this.hasHeader = newAlbumView != null;
        this.headerCount = newAlbumView != null ? 1 : 0;
        this.headerView = newAlbumView;
        notifyDataSetChanged();
    }

    public final boolean hasNewAlbumItem() {
        return newAlbumView != null;
    }

    /** The item at data position (headers not counted), or null while its page is loading. */
    public final DescriptionItem getDescriptionItem(int position) {
        Object item = pagingMechanism == null || position < 0 ? null : pagingMechanism.peekItemAt(position);
        return item instanceof DescriptionItem ? (DescriptionItem) item : null;
    }

    /** The item at adapter position (headers counted). */
    public final DescriptionItem getItemAtPosition(int position) {
        return getDescriptionItem(position - (hasHeader ? headerCount : 0));
    }

    /** Drops the loaded pages and loads the list again. */
    public final void refreshData() {
        if (pagingMechanism != null) {
            pagingMechanism.reset();
        }
        notifyDataSetChanged();
    }

    /** Marks the selected items as chosen by the user for upload. */
    public final void prepareUpload() {
        for (DescriptionItem item : getSelectedItems()) {
            item.setManualUpload(true);
        }
    }

    @Override
    public boolean isFetching() {
        return pagingMechanism != null && pagingMechanism.isLoadingMore();
    }

    @Override
    public void clearPaging() {
        if (pagingMechanism != null) {
            pagingMechanism.reset();
        }
    }

    @Override
    public List<String> getSelectedUids() {
        List<String> uids = new ArrayList<String>();
        for (DescriptionItem item : getSelectedItems()) {
            uids.add(item.getContentToken());
        }
        return uids;
    }

    @Override
    public String[] getItemUids(int position) {
        return pagingMechanism == null ? null : pagingMechanism.getUids(position);
    }

    @Override
    public void onScrolled(int currentPosition) {
    }

    @Override
    public void onRelease() {
        super.onRelease();
        pagingMechanism = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (hasHeader && position < headerCount) {
            return headerView;
        }
        View view = convertView;
        ViewHolder holder;
        if (view == null || !(view.getTag() instanceof ViewHolder)) {
            view = inflater.inflate(adapterViewMode == 1 ? R.layout.data_grid_cell : R.layout.data_list_row, parent, false);
            holder = new ViewHolder();
            holder.setRowView(view);
            holder.setTitleView((TextView) view.findViewById(R.id.data_item_title));
            holder.setDetailsView((TextView) view.findViewById(R.id.data_item_details));
            holder.setDateView((TextView) view.findViewById(R.id.data_item_date));
            holder.setSizeView((TextView) view.findViewById(R.id.data_item_size));
            holder.setArtistView((TextView) view.findViewById(R.id.data_item_artist));
            holder.setExtraView((TextView) view.findViewById(R.id.data_item_extra));
            holder.setThumbnailView((ImageView) view.findViewById(R.id.data_item_thumbnail));
            holder.setCheckView(view.findViewById(R.id.data_item_check));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            prepareView(view);
        }
        DescriptionItem item = (DescriptionItem) getItem(position);
        bindPosition(view, position);
        if (item == null) {
            dataAvailable = false;
            if (holder.getTitleView() != null) {
                holder.getTitleView().setText(R.string.data_list_loading);
            }
            if (holder.getThumbnailView() != null) {
                holder.getThumbnailView().setImageDrawable(null);
            }
            return view;
        }
        dataAvailable = true;
        bind(item, holder);
        return view;
    }

    /** Binds the row with the visitor method that fits the item's kind. */
    private void bind(DescriptionItem item, ViewHolder holder) {
        visitor.setSelectionMode(isSelectionMode());
        if (item instanceof SongDescriptionItem) {
            visitor.bindSong((SongDescriptionItem) item, holder, adapterViewMode == 1);
        } else if (item instanceof MovieDescriptionItem) {
            visitor.bindMovie((MovieDescriptionItem) item, holder);
        } else if (item instanceof PictureDescriptionItem) {
            visitor.bindPicture((PictureDescriptionItem) item, holder);
        } else if (item instanceof DocumentDescriptionItem) {
            visitor.bindDocument((DocumentDescriptionItem) item, holder);
        } else if (item instanceof SongGroupsDescriptionItem) {
            visitor.bindSongGroups((SongGroupsDescriptionItem) item, holder, true);
        } else if (item instanceof VideoCollectionsDescriptionItem) {
            visitor.bindVideoCollections((VideoCollectionsDescriptionItem) item, holder);
        } else if (item instanceof PictureAlbumsDescriptionItem) {
            visitor.bindPictureAlbums((PictureAlbumsDescriptionItem) item, holder);
        } else if (item instanceof GalleryAlbumsDescriptionItem) {
            visitor.bindGalleryAlbums((GalleryAlbumsDescriptionItem) item, holder);
        } else if (item instanceof TimeLineDescriptionItem) {
            visitor.bindTimeLine((TimeLineDescriptionItem) item, holder);
        } else if (item instanceof FolderDescriptionItem) {
            visitor.bindFolder((FolderDescriptionItem) item, holder);
        } else if (item instanceof RepositoryDescriptionItem) {
            visitor.bindRepository((RepositoryDescriptionItem) item, holder);
        } else if (item instanceof NotSupportedDescriptionItem) {
            visitor.bindNotSupported((NotSupportedDescriptionItem) item, holder);
        } else {
            visitor.bindDescription(item, holder);
        }
    }
}
