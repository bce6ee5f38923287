/*
 * Yields only items that differ from the data snapshot: group items first, with ids prefixed by
 * "g", then contact items, then deletions. A contact whose stored version matches is skipped
 * without loading its fields. A differing version triggers a full load and a CRC comparison, and
 * matching CRCs only refresh the snapshot. Once the DAO runs dry, contacts of removed Google
 * accounts are purged, and then each snapshot id not in the CRC cache is returned with
 * modification 4. Codes seen here are 1 for no snapshot entry, 2 for a content CRC change, 3 for
 * an item passed through removePhotoField, and 4 for a deletion.
 */
package com.torsavio.android.sync.glue.database;

import com.torsavio.android.Session;
import com.torsavio.android.dsp.log.LogImpl;
import com.torsavio.android.sync.glue.utils.Utils;
import com.torsavio.syncml.sdk.OperationCancelledException;
import com.torsavio.syncml.sdk.database.DatabaseException;
import com.torsavio.syncml.sdk.lss.DataSnapshotException;

import java.util.Enumeration;
import java.util.List;

/**
 * The Class AndroidDatabaseModifiedItemsEnumeration.
 */
public class AndroidDatabaseModifiedItemsEnumeration extends AndroidDatabaseAllItemsEnumeration {

	/** The deleted ids enum. */
	private Enumeration<String> fDeletedIdsEnum = null;

	/**
	 * This flag is separate from the parent's group flag, so once it turns false, the group DAO is
	 * not queried again.
	 */
	private boolean isGroupExists = true;
	/**
	 * Instantiates a new database item modified items enumeration.
	 * 
	 * @param database
	 */
	public AndroidDatabaseModifiedItemsEnumeration(final AndroidDatabase database) {
		super(database);
	}

	@Override
	public boolean hasMoreElements() throws OperationCancelledException, DatabaseException {
		Session session = (Session) fBundleContext.getService(Session.class.getName());
		// The photo-sync setting is read on every call and defaults to enabled, since the key
		// defaults to false.
		boolean photoSycDisable = session.getSettings().getBoolean("contactpicturesyncdisabled", false);
		if (fHasMoreItems && fFetchedItem == null) {
			AndroidDatabaseItem returnedItem = null;
			// Unmodified groups are skipped and the loop stops at the first modified one. With no
			// group DAO, returnedItem stays null and groups are skipped entirely.
			while (isGroupExists) {
				if (fDatabase.getMobileGroupDAO() != null)
					returnedItem = fDatabase.getMobileGroupDAO().getNextDatabaseItem();
				if (returnedItem != null) {
					returnedItem.setId("g" + returnedItem.getId());
					checkifOperationIsInterruptedAndThrowException();
					CheckGroupItemForModificationAndUpdateSnapshot(returnedItem);
					if (returnedItem.modification() != 0) {
						fFetchedItem = returnedItem;
						break;
					}
				} else {
					isGroupExists = false;
					break;
				}
			}
			while (!isGroupExists) {
				// Items arrive without fields, so unchanged ones cost only a version comparison.
				final AndroidDatabaseItem newItem = fDatabase.getDAO().getNextDatabaseItemWithoutFields();
				if (newItem != null) {
					checkifOperationIsInterruptedAndThrowException();

					// need to check if it is in fact modified compared to
					// snapshot
					try {
						// photoItemCrc holds the item's packed version/CRC entry; photocurrentCrc
						// holds the photo-id entry.
						final Long photoItemCrc = fDatabase.getDataSnapshot().getCrc(newItem);
						final Long photocurrentCrc = fDatabase.getDataSnapshot().getPhotoCrc(newItem);

						// no snapshot entry yet: the item is new
						if (photoItemCrc == null) {
							newItem.setModification(1);
							// Fields must be loaded before updateItemCrc can compute a CRC.
							fDatabase.getDAO().fillCurrentDatabaseItem(newItem);
							fDatabase.updateItemCrc(newItem);
						} else
							if ((int) (photoItemCrc >> 32) != newItem.getVersion()) {
							// Version differs: load the item and compare its
							// content and photo CRCs with the snapshot
							fDatabase.getDAO().fillCurrentDatabaseItem(newItem);

							final int oldItemcrc = photoItemCrc.intValue();

							fDatabase.updateItemCrc(newItem);

							Long oldPhotoItemcrc = photocurrentCrc;
							// A missing photo entry counts as photo CRC 0, so an item whose
							// current photo CRC is also 0 compares as unchanged.
							if (photocurrentCrc == null)
								oldPhotoItemcrc = 0L;

							// For example, a stored CRC of 0x1111 with no photo entry, against a
							// recomputed CRC of 0x1111 and photo CRC 0, leads only to a snapshot
							// update.
							if ((newItem.getCrc() == oldItemcrc)
									&& (newItem.getPhotocrc() == oldPhotoItemcrc.intValue())) {
								fDatabase.updateSnapshot(newItem);
							} else {
								// With photo sync enabled, findphotoChange decides the
								// modification. With it disabled, only a content CRC change marks
								// the item 2, and a photo-only change is not returned.
								if (!photoSycDisable) {
									LogImpl.getInstance().logInfo("AndroidDatabaseModifiedItemsEnumeration ", "skip photo");
									fDatabase.findphotoChange(newItem);
								} else if (newItem.getCrc() != oldItemcrc) {
									newItem.setModification(2);
								}
							}

						}
					} catch (DataSnapshotException e) {
						throw new DatabaseException("failed to check item modification", e);
					}
					newItem.setDatabase(fDatabase);
					fDatabase.notifyDatabaseObserver(1);
					// Every item, returned or not, goes into the cache. missing() compares against
					// that cache, so an uncached unchanged item would be reported as deleted.
					fDatabase.cacheDatabaseItem(newItem);
					if (newItem.modification() != 0) {
						if(newItem.modification() == 3 ){
							// An item with modification 3 is handed out in whatever form
							// removePhotoField returns.
							fFetchedItem = fDatabase.removePhotoField(newItem);
						}else{
						fFetchedItem = newItem;
						}
						break;
					}
				} else {
					break;
				}

			}
			if (fFetchedItem == null) {
				if (fDeletedIdsEnum == null) {

					try {
						// Deletions are computed once, after all items. Removed-account entries
						// are purged first, so they are dropped from the snapshot rather than
						// reported as deletions.
						cleanGoogleAccounts();
						fDeletedIdsEnum = (Enumeration<String>) fDatabase.getDataSnapshot().missing(
								fDatabase.getCrcCache().elements());
					} catch (DataSnapshotException e) {
						throw new DatabaseException("failed to get missing items", e);
					}
				}

				if (fDeletedIdsEnum.hasMoreElements()) {

					// no more items, so now we return deletions...
					final AndroidDatabaseItem d = new AndroidDatabaseItem(fDatabase);
					// A deletion item carries only its id and modification 4.
					d.setId(fDeletedIdsEnum.nextElement());
					d.setModification(4);
					fDatabase.cacheDatabaseItem(d);
					fFetchedItem = d;
				}

			}
			if (fFetchedItem == null) {
				// Once nothing is left, later calls return false without querying again.
				fHasMoreItems = false;
			}
		}

		return (fFetchedItem != null);

	}

	/**
	 * Check group item for modification and update snapshot.
	 * 
	 * @param newItem
	 *            {@link AndroidDatabaseItem}
	 * @throws DatabaseException
	 *             the database exception
	 */
	private void CheckGroupItemForModificationAndUpdateSnapshot(AndroidDatabaseItem newItem) throws DatabaseException {
		try {
			if (false) {
				throw (DataSnapshotException) null;
			}
			// The group check follows the contact logic without photos: no entry gives 1, a
			// changed CRC gives 2, and an equal CRC only refreshes the snapshot.
			final Long crc = fDatabase.getDataSnapshot().getCrc(newItem);
			if (crc == null) {
				newItem.setModification(1);
				fDatabase.updateItemCrc(newItem);
			} else if ((int) (crc >> 32) != newItem.getVersion()) {
				final int oldcrc = crc.intValue();

				fDatabase.updateItemCrc(newItem);
				if (newItem.getCrc() != oldcrc) {
					newItem.setModification(2);
				} else {
					fDatabase.updateSnapshot(newItem);
				}

			}
		} catch (DataSnapshotException e) {
			throw new DatabaseException("failed to check item modification", e);
		}
		newItem.setDatabase(fDatabase);
		fDatabase.notifyDatabaseObserver(1);
		// Group items are cached too, so missing() does not treat them as deleted.
		fDatabase.cacheDatabaseItem(newItem);
	}

	/**
	 * Checkif operation is interrupted and throw exception.
	 * 
	 * @throws OperationCancelledException
	 *             the operation cancelled exception
	 */
	private void checkifOperationIsInterruptedAndThrowException() throws OperationCancelledException {
		// Cancellation is checked before each item is examined.
		if (fDatabase.getInterruptRequestor() != null && fDatabase.getInterruptRequestor().isCancelled()) {
			throw new OperationCancelledException();
		}
	}

	/**
	 * Clean google accounts.
	 * 
	 * @throws DataSnapshotException
	 *             the data snapshot exception
	 */
	private void cleanGoogleAccounts() throws DataSnapshotException {
		// Runs only for the account named "Google" and only when the snapshot holds items.
		if (fDatabase.getAccountName() != null && fDatabase.getAccountName().equalsIgnoreCase("Google")
				&& fDatabase.getDataSnapshot().getSnapshotSize() > 0) {
			final List<String> deletedAccountIds = Utils.getDeletedGoogleAccounts(fBundleContext);

			if (!deletedAccountIds.isEmpty()) {
				// The snapshot is purged before Utils.cleanGoogleAccounts receives the same
				// account ids.
				fDatabase.getDataSnapshot().cleanGoogleContacts(deletedAccountIds);
				Utils.cleanGoogleAccounts(deletedAccountIds);
			}
		}
	}

}
