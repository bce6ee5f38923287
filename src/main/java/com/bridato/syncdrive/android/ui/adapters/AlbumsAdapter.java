/*
 * Backs a spinner whose first entry is a header title and whose following entries are collection
 * names taken from a paging mechanism, shifted down by one position. Data-change callbacks only
 * log and ask the spinner to redraw.
 */
package com.bridato.syncdrive.android.ui.adapters;

import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback.ProgressAction;
import com.bridato.syncdrive.android.model.gui.description.dto.AbstractDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionContainer;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.minonia.util.Log;

public class AlbumsAdapter extends SpinnerArrayAdapter implements PagingAdapter {
	
	private Log log;
	private String defaultTitle;
	private DynamicListsPagingMechanism pagingMechanism;	
	private DescriptionItem headerItem;	

	@Override
	public final int getPositionOf(final AbstractDescriptionItem item) {
		return -1;
	}

	@Override
	public int getPosition(final Object item) {
		return 0;
	}

	@Override
	public final void onDataSetChanged(final boolean animate,
			final int addedItems, final DescriptionContainer ownership,
			final boolean cacheExpired) {
		log.debug("AlbumsAdapter", "dataSetChanged(%b, %d, %s)", animate, addedItems, ownership);
		this.notifyDataSetChanged();
	}

	@Override
	public final void onDataChanged() {
		log.debug("AlbumsAdapter", "dataSetChanged()");
		this.notifyDataSetChanged();
	}

	@Override
	public final void onDataSetNotProvided(final Exception e,
			final boolean isFetchingAll) {
		log.debug("AlbumsAdapter", "dataSetNotProvided()");
		this.notifyDataSetChanged();
	}

	@Override
	public final boolean handleProgressAction(final ProgressAction progressAction) {
		return true;
	}

	/**
	 * Position 0 reads the header item's title. Any other position reads paging item i - 1, so i =
	 * 3 shows item 2. A missing item or a null name falls back to defaultTitle.
	 */
	@Override
	public Object getItem(final int i) {
		String collectionName = null;
		if (i == 0) {
			collectionName = headerItem.getTitle();
		}
		else {
            DescriptionItem item = (DescriptionItem) pagingMechanism.getItemAt(i - 1);
            if (item != null) {
	            collectionName = item.getCollectionName();
	        }
		}
		if (collectionName != null) {
			// The counter goes on only one row, the one at counterPosition, and only while counter
			// is not -1. The fallback title never gets a counter.
			if (counter != -1 && counterPosition == i) {
				collectionName = appendCounter(collectionName, counter);
			}
		} else {
			collectionName = defaultTitle;
		}

		return collectionName;
	}

	@Override
	public int getCount() {
		// The extra one is the header row, so an empty paging mechanism still yields a count of 1.
		return pagingMechanism.getItemCount() + 1;
	}

	@Override
	public long getItemId(final int i) {
		return i;
	}

	@Override
	public final String[] getItemUids(final int position) {
		return null;
	}
	
	@Override
	public final void refresh() {
		// Refreshing here releases the paging mechanism instead of starting a new load. The null
		// check lets refresh run before a mechanism is set.
		if(pagingMechanism!=null) {
			pagingMechanism.release();
		}
	}

	@Override
	public final void onScrolled(final int currentPosition) {
		// Nothing to do
		
	}
	
	/**
	 * @return
	 *            the selected item at visible position
	 */
	public final DescriptionItem getItemAt(final int position) {
		// Uses the same one-row offset as getItem, so visible position n returns paging item n - 1
		// and position 0 returns headerItem itself.
		if (position == 0) {
			return headerItem;
		}
		else {
			return (DescriptionItem) pagingMechanism.getItemAt(position-1);   
		}
	}	

	protected AlbumsAdapter() {
		super(null);
	}

}
