package com.torsavio.android.sync.glue.sort;

import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.sync.glue.cache.ContactHistoryCacheManagerImpl;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Merges snapshot contacts and stores them to cache.
 */
public class SaveSnapshot {
	int tempDay = 0;
	ArrayList mergedContacts = new ArrayList();

	ContactHistoryCacheManagerImpl contactactsHistoryCache = ContactHistoryCacheManagerImpl
			.getInstance();

	/** Merge contacts to single list per day; when the day changes, the
	 * contacts of the previous day are added to the cache.
	 *
	 * @param mergedContacts contacts to add
	 * @param day day of the contacts
	 */
	public void mergeContacts(ArrayList mergedContacts, int day) {

		if (this.mergedContacts == null) {
			return;
		}
		// A batch is flushed to the cache only when a later call brings a different day. Example:
		// (A,1), (B,1), (C,2) caches A+B under "1" on the third call, and C stays pending.
		if ((this.tempDay != day) && (this.mergedContacts.size() > 0)) {
			addTocache(this.mergedContacts, this.tempDay);
			this.mergedContacts.clear();
		}
		this.mergedContacts.addAll(mergedContacts);
		this.tempDay = day;

	}

	/**Add Contacts to cache
	 *
	 * @param mergedContacts contacts to store
	 * @param day day used as cache key
	 */
	public void addTocache(ArrayList mergedContacts, int day) {
		try {
			// the snapshot day is the cache key, so it is converted to string
			contactactsHistoryCache.addContactToCache(mergedContacts,
					String.valueOf(day));
		} catch (SyncplatformServiceException e) {

			// Failures are rethrown so that mergeContacts keeps the batch instead of clearing it.
			throw new RuntimeException(e);
		} catch (IOException e) {

			throw new RuntimeException(e);
		}

	}

}
