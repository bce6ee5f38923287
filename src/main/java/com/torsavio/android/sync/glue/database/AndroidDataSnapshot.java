/*
 * Keeps per-item sync state in a SettingsStorage key/value store, so later syncs can tell new,
 * changed, unchanged and deleted items apart. Each item id maps to a long that packs the item's
 * version into the high 32 bits and its content CRC into the low 32. Photo CRCs are read from the
 * item's photo-id key. For some items, the account name is stored under the item's Google-account
 * id. update and updateVersion write entries; changed, getCrc, getPhotoCrc and exists read them;
 * missing, getSnapshotSize and getGoogleIds scan every stored key and filter by suffix. Storage
 * failures come back as DataSnapshotException, which is thrown unchecked from getCrc and
 * updateVersion.
 */
package com.torsavio.android.sync.glue.database;

import com.torsavio.syncml.sdk.database.DatabaseItem;
import com.torsavio.syncml.sdk.lss.ChecksumCalculation;
import com.torsavio.syncml.sdk.lss.DataSnapshot;
import com.torsavio.syncml.sdk.lss.DataSnapshotException;
import com.torsavio.syncml.sdk.lss.HashcodeCalc;
import com.torsavio.syncml.sdk.settingsstorage.SettingsStorage;
import com.torsavio.syncml.sdk.settingsstorage.SettingsStorageException;
import com.torsavio.syncml.sdk.settingsstorage.StorableLong;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Data snapshot kept in a settings storage.
 */
public class AndroidDataSnapshot implements DataSnapshot {

	/** The calc. */
	private ChecksumCalculation fCrcCalc = new HashcodeCalc();

	/** The photo calc. */
	private ChecksumCalculation fPhotoCrcCalc = new HashcodeCalc();

	/** The settings collection. */
	protected SettingsStorage fSettingsStorage;

	/**
	 * Creates a data snapshot
	 */
	public AndroidDataSnapshot(SettingsStorage settingsCollection) {
		// The storage is kept as given; close() closes it and reset() clears it.
		fSettingsStorage = settingsCollection;
	}

	/** {@inheritDoc} */
	public void update(final DatabaseItem item) throws DataSnapshotException {
		/*
		 * The stored long holds the item version in its high 32 bits and the
		 * content CRC in its low 32 bits. An already stored version that is
		 * higher than the item's version is kept.
		 */
		try {
			// Only AndroidDatabaseItem instances are accepted; any other DatabaseItem fails this
			// cast with ClassCastException.
			final AndroidDatabaseItem androidItem = (AndroidDatabaseItem) item;
			long combined;
			// A null here means the id has no entry yet, which is the only case that also records
			// the account entry.
			final Long current = getCrc(item);
			if (current != null) {
				// For example, a stored version of 7 with an incoming item at version 5 and CRC
				// 0x1234 is written back as version 7 with CRC 0x1234; the CRC half is always
				// replaced.
				final int currentVersion = (int) (current >> 32);
				if (currentVersion > androidItem.getVersion()) {
					combined = combineIntegersToLong(currentVersion,
							androidItem.getCrc());
				} else {
					combined = combineIntegersToLong(androidItem.getVersion(),
							androidItem.getCrc());
				}
			} else {
				// GoogleAccountId
				combined = combineIntegersToLong(androidItem.getVersion(),
						androidItem.getCrc());
				// The account name's bytes are written under the item id plus "GMAIL", so
				// cleanGoogleContacts can later map the entry back to its account. Both sides use
				// the default charset.
				if (item.getAccountName() != null && item.getAccountName().endsWith("@gmail.com"))
                {
					fSettingsStorage.set(
							item.getGoogleAccountId(),
							item.getAccountName().getBytes());
                }
			}
			// The account entry is written before the item entry, so a failure there leaves the
			// item without a snapshot entry.
			fSettingsStorage.set(item.getId(), new StorableLong(combined));
		} catch (SettingsStorageException e) {
			throw new DataSnapshotException("settings store failure", e);
		}
	}

	/** {@inheritDoc} */
	public void updateVersion(final String itemid,
			final int newVersion) {
		try {
			final StorableLong item = (StorableLong) fSettingsStorage.get(
					itemid, new StorableLong());
			final int oldCrc = item.getValue().intValue();
			// For example, a stored 0x00000003_0000ABCD with newVersion 4 becomes
			// 0x00000004_0000ABCD; the CRC half is kept as it was.
			final int oldVersion = (int) (item.getValue().longValue() >> 32);
			if (oldVersion != newVersion) {
				item.setValue(Long.valueOf(combineIntegersToLong(newVersion,
						oldCrc)));
				fSettingsStorage.set(itemid, item);
			}
		} catch (SettingsStorageException e) {
			// The checked exception escapes this method without a throws clause; the leading throw
			// tells the compiler the statement never completes.
			throw throwUnchecked(new DataSnapshotException("settings store failure", e));
		}
	}

	/**
	 * Combines two integers into one long.
	 * 
	 * @param high
	 * @param low
	 * @return long
	 */
	private long combineIntegersToLong(final int high, final int low) {
		// Masking stops sign extension: high 1 and low -1 give 0x00000001FFFFFFFF, not -1.
		return (high & 0xffffffffL) << 32 | (low & 0xffffffffL);
	}

	/** {@inheritDoc} */
	public void delete(final String id) throws DataSnapshotException {
		try {
			fSettingsStorage.delete(id);
		} catch (SettingsStorageException e) {
			throw new DataSnapshotException("settings store failure", e);
		}
	}

	/**
	 * @param item
	 * @return {@link Long}
	 * **/
	public Long getCrc(final DatabaseItem item) {
		try {
			// The full packed long is returned; callers shift right by 32 to get the version and
			// take intValue for the CRC.
			return ((StorableLong) (fSettingsStorage.get(item.getId(),
					new StorableLong()))).getValue();
		} catch (SettingsStorageException e) {
			throw throwUnchecked(new DataSnapshotException("settings store failure", e));
		}
	}

	/** {@inheritDoc} */
	public Long getPhotoCrc(final DatabaseItem item) throws DataSnapshotException {
		try {
			return ((StorableLong) fSettingsStorage.get(item.getPhotoId(),
					new StorableLong())).getValue();
		} catch (SettingsStorageException e) {
			throw new DataSnapshotException("settings store failure", e);
		}
	}

	/** {@inheritDoc} */
	public boolean changed(final DatabaseItem item) throws DataSnapshotException {
		// retrieve the stored CRC
		Long current;
		try {
			current = ((StorableLong) (fSettingsStorage.get(item.getId(),
					new StorableLong()))).getValue();
		} catch (SettingsStorageException e) {
			throw new DataSnapshotException("settings store failure", e);
		}
		if (current == null) {
			return true;
		}
		// Only the version half is compared, so a CRC difference alone does not count as a change.
		return (int) (current >> 32) != ((AndroidDatabaseItem) item)
				.getVersion();
	}

	/** {@inheritDoc} */
	public boolean exists(final String itemId) throws DataSnapshotException {
		// retrieve the stored CRC
		try {
			// An entry exists exactly when the stored value is non-null.
			return ((((StorableLong) fSettingsStorage.get(itemId,
					new StorableLong()))).getValue() != null);
		} catch (SettingsStorageException e) {
			throw new DataSnapshotException("settings store failure", e);
		}
	}

	/** {@inheritDoc} */
	public void close() throws DataSnapshotException {
		try {
			fSettingsStorage.close();
		} catch (SettingsStorageException e) {
			throw new DataSnapshotException("settings store failure", e);
		}
	}

	/** {@inheritDoc} */
	public Enumeration missing(final Enumeration existing)
			throws DataSnapshotException {
		final Vector known = new Vector();
		try {
			// Collects every item key, skipping keys that end in the photo-id suffix or "GMAIL".
			// Group keys starting with "g" are kept.
			Enumeration done = fSettingsStorage.names();
			while (done.hasMoreElements()) {
				String next = (String) done.nextElement();
				if (!next.endsWith("0x1fa18b380da2371c") && !next.endsWith("GMAIL")) // skip
                    // photo
                    // and Google account entries
                    known.add(next);
			}
			// Removes the id of each item the caller enumerated. The keys left over were stored
			// earlier but not seen in this sync.
			while (existing.hasMoreElements()) {
				final DatabaseItem temp = (DatabaseItem) existing.nextElement();
				final String temp2 = temp.getId();
				if (known.contains(temp2)) {
					known.remove(temp2);
				}
			}
		} catch (SettingsStorageException e) {
			throw new DataSnapshotException("settings store failure", e);
		}
		return known.elements();
	}

	/** {@inheritDoc} */
	public void reset() throws DataSnapshotException {
		try {
			// Clearing removes the item, photo and account entries together.
			fSettingsStorage.clear();
		} catch (SettingsStorageException e) {
			e.printStackTrace();
			throw new DataSnapshotException("settings store failure", e);
		}
	}

	/** {@inheritDoc} */
	public ChecksumCalculation getCalculation() {
		return fCrcCalc;
	}

	/** {@inheritDoc} */
	public void setCalculation(final ChecksumCalculation c) {
		fCrcCalc = c;
	}

	/**
	 * The photo calculation is separate from fCrcCalc and is the one changedPhoto uses.
	 */
	public ChecksumCalculation getPhotoCalculation() {
		return fPhotoCrcCalc;
	}

	public void setPhotoCalculation(final ChecksumCalculation c) {
		fPhotoCrcCalc = c;
	}

	/** {@inheritDoc} */
	public int getSnapshotSize() throws DataSnapshotException {
		int count = 0;
		Enumeration items;
		try {
			items = fSettingsStorage.names();
			String contactid;
			while (items.hasMoreElements()) {
				contactid = (String) items.nextElement();
				// Counts only item entries. Group ids, which the enumerations prefix with "g", are
				// excluded, as are photo and account keys.
				if (!contactid.startsWith("g")
						&& !contactid.endsWith("0x1fa18b380da2371c")
						&& !contactid.endsWith("GMAIL")) {
					count++;
				}
			}
		} catch (SettingsStorageException e) {
			throw new DataSnapshotException("settings store failure", e);
		}

		return count;
	}

	/**
	 * Deletes the entry if it exists.
	 * 
	 * @param itemId
	 * **/

	public void photoDelete(String itemId) throws DataSnapshotException {
		try {
			// The existence check means an absent photo key is skipped rather than deleted.
			if (exists(itemId)) {
				fSettingsStorage.delete(itemId);
			}
		} catch (SettingsStorageException e) {
			throw new DataSnapshotException("----------settings store failure",
					e);
		}

	}

	public int changedPhoto(DatabaseItem item) throws DataSnapshotException {
		Long currentPhotoCrc;
		Long currentContactCrc;
		try {
			currentPhotoCrc = ((StorableLong) fSettingsStorage.get(
					item.getPhotoId(), new StorableLong())).getValue();
			currentContactCrc = ((StorableLong) fSettingsStorage.get(
					item.getId(), new StorableLong())).getValue();
			// Returns 3 only when both the photo entry and the item entry exist and the freshly
			// calculated photo CRC equals the stored photo value's low 32 bits; otherwise it
			// returns 2.
			if (currentPhotoCrc != null && currentContactCrc != null) {
				if (fPhotoCrcCalc.calculatePhotoField(item) != (currentPhotoCrc.intValue())) {
					/** photo changed photo update need to be sent **/
					return 2;
				} else {
					/** photo unchanged, no photo update needed **/
					return 3;
				}

			}
			return 2;
		} catch (SettingsStorageException e) {
			throw new DataSnapshotException("---settings store failure", e);
		}
	}

	public Enumeration getGoogleIds() throws DataSnapshotException {
		final Vector known = new Vector();
		try {
			final Enumeration done = fSettingsStorage.names();
			while (done.hasMoreElements()) {
				final String next = (String) done.nextElement();
				if (next.endsWith("GMAIL")) {
					known.add(next);
                }
			}

		} catch (SettingsStorageException e) {
			throw new DataSnapshotException("settings store failure", e);
		}
		return known.elements();

	}

	private String getItemID(String id) {
		// Drops the last five characters, the length of "GMAIL", so "42GMAIL" becomes "42". The
		// input must be at least five characters long.
		return id.substring(0, (id.length() - 5));
	}

	public void cleanGoogleContacts(List<String> deletedAccountIds)
			throws DataSnapshotException {
		try {
			// getGoogleIds returns a Vector copy of the keys, so deleting entries inside this loop
			// does not disturb the iteration.
			Enumeration allGoogleIds = getGoogleIds();
			while (allGoogleIds.hasMoreElements()) {
				final String googleId = ((String) allGoogleIds.nextElement());
				final String itemId = getItemID(googleId);
				final String accountId = new String(
						fSettingsStorage.get(googleId));
				// For a deleted account, the account entry, the item entry and the item's photo
				// entry are all removed. A failed photo delete is printed and ignored so the loop
				// continues.
				if (deletedAccountIds.contains(accountId)) {
					delete(googleId);
					delete(itemId);
					try {
						photoDelete((itemId + "0x1fa18b380da2371c"));
					} catch (DataSnapshotException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (SettingsStorageException e) {
			throw new DataSnapshotException("settings store failure", e);
		}

	}

	/**
	 * Throws the given exception without the caller having to declare it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(final Throwable thrown) throws T {
		// Erasure makes this cast unchecked, so the checked exception is rethrown unchanged, while
		// call sites infer T as RuntimeException.
		throw (T) thrown;
	}

}
