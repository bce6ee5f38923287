package com.torsavio.android.sync.glue.database;

import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.syncml.sdk.OperationCancelledException;
import com.torsavio.syncml.sdk.database.DatabaseEnumeration;
import com.torsavio.syncml.sdk.database.DatabaseException;
import com.torsavio.syncml.sdk.database.DatabaseItem;

import java.util.NoSuchElementException;

/**
 * The Class AndroidDatabaseAllItemsEnumeration.
 */
public class AndroidDatabaseAllItemsEnumeration implements DatabaseEnumeration {
	/** The database. */
	protected AndroidDatabase fDatabase;

	/** The fetched item. */
	protected AndroidDatabaseItem fFetchedItem;
	protected BundleContext fBundleContext;

	/** The has more items. */
	protected boolean fHasMoreItems;
	
	/**
	 * Once the group DAO returns null, this stays false and only contact items are read
	 * afterwards.
	 */
	private boolean isGroupItemExist = true;

	/**
	 * Instantiates a new database item all items enumeration.
	 * 
	 * @param database
	 */
	public AndroidDatabaseAllItemsEnumeration(final AndroidDatabase database) {
		super();
		fDatabase = database;
		fFetchedItem = null;
		fHasMoreItems = true;
		fBundleContext = fDatabase.getBundleContext();
	}

	/** {@inheritDoc} */
	@Override
	public boolean hasMoreElements() throws OperationCancelledException,
			DatabaseException {
		// At most one item is held in fFetchedItem, so repeated calls without nextElement() return
		// the same item and do not read ahead.
		if (fHasMoreItems && fFetchedItem == null) {

			// We have not yet tried to get a new item, so do that now....
			final AndroidDatabaseItem newItem = getNextDatabaseItem();
			if (newItem != null) {
				// Cancellation is checked after a read and before the item is cached and counted.
				if (fDatabase.getInterruptRequestor() != null
						&& fDatabase.getInterruptRequestor().isCancelled()) {
					throw new OperationCancelledException();
				}
				newItem.setDatabase(fDatabase);
				fDatabase.updateItemCrc(newItem);
				fDatabase.notifyDatabaseObserver(1);
				// Every item in the full enumeration is marked 1, the value the modified
				// enumeration gives new items.
				newItem.setModification(1);
				fDatabase.cacheDatabaseItem(newItem);
				fFetchedItem = newItem;

			} else {
				fHasMoreItems = false;
			}
		}

		// if we still don't have a fetched item, return false
		if (fFetchedItem == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Gets the next database item, group items first.
	 * 
	 * @return {@link AndroidDatabaseItem}
	 * @throws DatabaseException
	 *             the database exception
	 */
	private AndroidDatabaseItem getNextDatabaseItem() throws DatabaseException {

		AndroidDatabaseItem item = null;
		if (isGroupItemExist) {
			if (fDatabase.getMobileGroupDAO() != null)
				item = fDatabase.getMobileGroupDAO().getNextDatabaseItem();
			if (item != null) {
				// The "g" prefix keeps group ids apart from contact ids in the snapshot, and
				// getSnapshotSize() relies on it.
				item.setId("g" + item.getId());
				return item;
			} else
				isGroupItemExist = false;

		}
		item = fDatabase.getDAO().getNextDatabaseItem();
		return item;
	}

	/** {@inheritDoc} */
	@Override
	public DatabaseItem nextElement() throws OperationCancelledException,
			DatabaseException {
		if (!hasMoreElements()) {
			throw new NoSuchElementException();
		}

		// Clearing the slot lets the next hasMoreElements() fetch a new item.
		final AndroidDatabaseItem rtn = fFetchedItem;
		fFetchedItem = null;
		return rtn;
	}

	/** {@inheritDoc} */
	@Override
	public void deleteTempCache() {
		// here we got nothing to delete
	}

}
