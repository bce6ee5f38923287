/*
 * Feeds a list with a fixed header row followed by collections that a DynamicListsPagingMechanism
 * loads page by page. The constructor builds a query sorted by versionCreated, newest first,
 * creates the mechanism with this adapter as its callback target and starts loading at once. The
 * paging callbacks then only call notifyDataSetChanged. Every row position is offset by one for
 * the header, so row n maps to paged item n - 1. releasePaging clears the mechanism, and the other
 * members that read it do so without a null check, so it has to be the adapter's last call.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.adapters.helpers.ViewHolder;
import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.conn.dto.SortInfoDto;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback.ProgressAction;
import com.bridato.syncdrive.android.model.gui.description.dto.AbstractDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionContainer;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.util.ResourcesHelper;
import com.minonia.util.Log;

public class AlbumsListAdapter extends AbstractBaseAdapter implements PagingAdapter {

    private final ResourcesHelper resourcesHelper;
    private DynamicListsPagingMechanism pagingMechanism;

    /**
     * Text for row 0, picked in the constructor from typeOfItem.
     */
    private String headerTitle;
    /**
     * Fallback text that getItem returns when a paged item is missing or has no collection name.
     */
    private String allTitle;
    private LayoutInflater inflater;

    /**
     * @param context
     *            context
     * @param log
     *            logging manager
     * @param apiConfigManager
     *            {@link ApiConfigManager}
     * @param resourcesHelper
     *            {@link ResourcesHelper}
     * @param activity
     *            {@link PagingActivity}
     * @param typeOfItem
     *            type of items, such as "COLLECTIONS"
     */
    public AlbumsListAdapter(final Context context, final Log log, final ApiConfigManager apiConfigManager,
            final ResourcesHelper resourcesHelper, final DynamicListsPagingMechanismFactory dynamicPagingMechanismFactory,
            final PagingActivity activity, final String typeOfItem) {
        super(context, log, apiConfigManager);
        this.resourcesHelper = resourcesHelper;
        allTitle = activity.getActivity().getString(R.string.ag);
        // The query requests items of typeOfItem sorted on versionCreated in descending order.
        // Mode 1 is passed through unchanged.
        ListQueryDto queryDto = new ListQueryDto();
        queryDto.setTypeOfItem(typeOfItem);
        SortInfoDto sorting = new SortInfoDto();
        sorting.setField("versionCreated");
        sorting.setSortType("desc");
        queryDto.setSorting(sorting);
        queryDto.setMode(1);
        inflater = LayoutInflater.from(activity.getActivity().getApplicationContext());
        // Only "COLLECTIONS" selects the first header string. Any other value, null included,
        // selects the second, because equals is called on the constant.
        if ("COLLECTIONS".equals(typeOfItem)) {
            headerTitle = activity.getActivity().getString(R.string.ee);
        } else {
            headerTitle = activity.getActivity().getString(R.string.ed);
        }
        // The factory receives this adapter as the listener, so loads report back through
        // onDataSetChanged and onDataSetNotProvided below. The two flags are passed as given.
        pagingMechanism = dynamicPagingMechanismFactory.create(activity, this, queryDto, false, true);
        pagingMechanism.disableAutoLoad(false);
        // Loading begins inside the constructor, so callbacks can arrive as soon as the adapter
        // exists.
        pagingMechanism.startLoading();
    }

    @Override
    public final int getPositionOf(final AbstractDescriptionItem item) {
        // Always -1, so no item can be located through this adapter.
        return -1;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ListAdapter#getItem(int)
     */
    @Override
    public Object getItem(final int i) {
        // Row 0 returns headerTitle directly. Row 4 reads paged item 3 and returns its collection
        // name, or allTitle when that item or its name is null.
        String text = null;
        if (i == 0) {
            return headerTitle;
        } else {
            DescriptionItem item = (DescriptionItem) pagingMechanism.getItemAt(i - 1);
            if (item != null) {
                text = item.getCollectionName();
            }
        }
        if (text != null) {
            return text;
        } else {
            return allTitle;
        }
    }

    @Override
    public final void onDataSetChanged(final boolean animate, final int addedItems, final DescriptionContainer ownership,
            final boolean cacheExpired) {
        // All arguments are ignored; any change only triggers a full redraw.
        this.notifyDataSetChanged();
    }

    @Override
    public final void onDataChanged() {
        mLog.debug("AlbumsListAdapter", "dataSetChanged()");
        this.notifyDataSetChanged();
    }

    /**
     * Restarts the paging mechanism and loads the data again.
     */
    public final void refresh() {
        mLog.debug("AlbumsListAdapter", "refreshList()");
        // onStart must run before startLoading so the mechanism is reset before the new load
        // begins.
        this.pagingMechanism.onStart();
        this.pagingMechanism.startLoading();
    }

    @Override
    public final void onDataSetNotProvided(final Exception e, final boolean isFetchingAll) {
        mLog.debug("AlbumsListAdapter", "dataSetNotProvided()");
        this.notifyDataSetChanged();
    }

    @Override
    public final boolean handleProgressAction(final ProgressAction progressAction) {
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ListAdapter#getCount()
     */
    @Override
    public int getCount() {
        // The extra one is the header row, so an empty result still shows one row.
        return pagingMechanism.getItemCount() + 1;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ListAdapter#getItemId(int)
     */
    @Override
    public long getItemId(final int i) {
        // The ids are layout resource ids used as type tags, not unique per row. Header rows,
        // missing items and file types other than the four listed all return R.id.ge. For example,
        // a "MOVIE" item returns R.id.gb.
        if (i == 0) {
            return R.id.ge;
        } else {
            // peekItemAt is used here, while getItem and getView use getItemAt.
            DescriptionItem item = (DescriptionItem) pagingMechanism.peekItemAt(i - 1);
            if (item != null) {
                if ("PICTURE".equals(item.getFileType())) {
                    return R.id.gd;
                }
                else if ("GALLERY".equals(item.getFileType())) {
                    return R.id.fZ;
                } else if ("MOVIE".equals(item.getFileType())) {
                    return R.id.gb;
                } else if ("SONG".equals(item.getFileType())) {
                    return R.id.gc;
                } 
            }
        }
        return R.id.ge;
    }

    @Override
    public final String[] getItemUids(final int position) {
        return null;
    }

    @Override
    public final void onScrolled(final int currentPosition) {
        // Nothing to do
    }

    /**
     * @return the selected item at visible position
     */
    public final DescriptionItem getItemAt(final int position) {
        if (position == 0) {
            // Row 0 has no backing item, so each call returns a new empty DescriptionItem.
            return new DescriptionItem();
        } else {
            return (DescriptionItem) pagingMechanism.getItemAt(position - 1);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        View rview = convertView;
        // A new row is inflated when there is no recycled view or the recycled view has no tag.
        // The tag holds the ViewHolder, so tagless views can't be reused.
        if (convertView == null || convertView.getTag() == null) {
            // There is no convert view or the convert one is not usable:

            rview = inflater.inflate(R.layout.bz, null);
            holder = new ViewHolder();

            holder.setThumbnailView((ImageView) rview.findViewById(R.id.fx));
            holder.setTitleView((TextView) rview.findViewById(R.id.md));

            // The thumbnail is sized to dimen w by dimen s, with dimen u on the left and dimen t
            // on the right. It is set once, when the view is created, and recycled views keep it.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(resourcesHelper.getDimension(R.dimen.w),
                    resourcesHelper.getDimension(R.dimen.s));
            params.setMargins(resourcesHelper.getDimension(R.dimen.u), 0, resourcesHelper.getDimension(R.dimen.t), 0);
            holder.thumbnailView.setLayoutParams(params);

            rview.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the header branch checks its views for null. The item branch below assumes the
        // layout provides both the title and the thumbnail view.
        if (position == 0) {
            if (holder.getTitleView() != null) {
                holder.getTitleView().setText(headerTitle);
            }
            if (holder.getThumbnailView() != null) {
                holder.getThumbnailView().setImageResource(R.drawable.cF);
            }
        } else {
            // Each row's content is read from paged item position - 1.
            DescriptionItem item = (DescriptionItem) pagingMechanism.getItemAt(position - 1);
            // When no item is loaded for this position, the holder's title and image are cleared.
            if (item != null) {
                holder.getTitleView().setText(item.getDisplayedTitle());
                holder.getThumbnailView().setImageResource(R.drawable.b);
            } else {
                holder.getTitleView().setText("");
                holder.getThumbnailView().setImageDrawable(null);
            }
        }
        return rview;
    }
    
    /**
     * Release paging mechanism
     */
    public final void releasePaging() {
        // Setting the field to null makes a second call do nothing.
        if (pagingMechanism != null) {
            pagingMechanism.release();
            pagingMechanism = null;
        } 
    }
}
