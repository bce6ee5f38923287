/*
 * Queues ContentProvider operations for one authority and applies them in chunks with applyBatch.
 * It also maps groups of operations ("sets") to ids, so callers can learn the row ids of records
 * they inserted. A caller opens a set with size() or sizeOf(), queues operations with add, enqueue
 * or addPending, and closes the set with flush(). Finally commit() applies the queued bulk inserts
 * and any remaining operations, and returns the shared BatchModeResult. In that result, values
 * maps temporary insert ids to real ids, and counts marks the sets whose batch failed.
 */
package com.minonia.vox.android.coreservicestransfer.tools.database;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;

import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;
import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.IBatchModeCollector;
import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.IBatchModeCollector.BatchModeResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BatchModeCollector implements IBatchModeCollector {

	// debug logging is turned off
	private static final boolean debugLogging = CoreConfig.enabledByDefault ? false : false;

	/**
	 * A batch is applied once more than 400 operations are queued. The size is checked only when a
	 * set ends, or when an operation is added while no set is open.
	 */
	private static final int MAX_NUMBER_OF_OPERATIONS = 400;

	private BatchModeResult result;

	private Context context;
	private String authority;
	private ArrayList<ContentProviderOperation> pendingOperations;
	private Map<Uri, List<ContentValues>> pendingBulks;
	/**
	 * This counter is decremented before each use, so the temporary ids run -2, -3, -4 and so on.
	 */
	private int tempIdCounter;

	/**
	 * Maps the index in pendingOperations where a set starts to that set's id. It is cleared after
	 * every attempted batch.
	 */
	private SparseArray<String> setIds;
	/**
	 * Holds the start index of the open set, or -1 when no set is open.
	 */
	private int currentSetIndex;

	public BatchModeCollector(final Context context, final String authority) {
		this.context = context;
		this.authority = authority;
		pendingOperations = new ArrayList<ContentProviderOperation>();
		pendingBulks = new HashMap<Uri, List<ContentValues>>();
		result = new BatchModeResult();
		tempIdCounter = -1;
		setIds = new SparseArray<String>();
		currentSetIndex = -1;
	}

	@Override
	public final int sizeOf(final String setId) {
		if (debugLogging) {
			Log.d(CoreConfig.logTag, "BatchModeCollector - startSet, with setId=" + setId);
		}
		final int currentSize = this.size();
		// Labels the set that size() just opened, so addOperation will not generate an id for it.
		setIds.put(currentSetIndex, setId);
		return currentSize;
	}

	@Override
	public final int size() {
		if (debugLogging) {
			Log.d(CoreConfig.logTag, "BatchModeCollector - startSet");
		}
		// Opens a set at the current end of the queue, so the set's first operation will land at
		// this index.
		currentSetIndex = pendingOperations.size();
		return currentSetIndex;
	}

	@Override
	public final void flush() {
		if (debugLogging) {
			Log.d(CoreConfig.logTag, "BatchModeCollector - endSet");
		}

		currentSetIndex = -1;
		// The size check runs here because no set is open at this point, so applying the batch
		// cannot split a set.
		if (pendingOperations.size() > MAX_NUMBER_OF_OPERATIONS) {
			if (debugLogging) {
				Log.d(CoreConfig.logTag, "BatchModeCollector - endSet: flush batch list");
			}
			flushOperations();
		}
	}

	@Override
	public final int add(final ContentProviderOperation insertOp) {
		return addOperation(insertOp, OpType.TYPE_INSERT);
	}

	@Override
	public final void enqueue(final ContentProviderOperation updateOp) {
		addOperation(updateOp, OpType.TYPE_UPDATE);
	}

	@Override
	public final void addPending(final ContentProviderOperation pendingOp) {
		addOperation(pendingOp, OpType.TYPE_DELETE);
	}

	private int addOperation(final ContentProviderOperation contentOperation, final OpType opType) {
		int tempId = -1;
		// If the number of pending operations reaches MAX_NUMBER_OF_OPERATIONS
		// commit and reset all the operations
		if (currentSetIndex == -1) {
			if (pendingOperations.size() > MAX_NUMBER_OF_OPERATIONS) {
				if (debugLogging) {
					Log.d(CoreConfig.logTag, "BatchModeCollector - add: flush batch list");
				}
				flushOperations();
			}
		}

		// An open set without an id takes one from its first operation. An insert gets a new
		// negative temporary id, stored in result.values with the placeholder "empty"; any other
		// operation uses the last path segment of its URI. Example: size() returns 3 and an insert
		// follows, giving setIds {3: "-2"} and values {"-2": "empty"}, and add returns -2.
		if (currentSetIndex != -1) {
			if (setIds.get(currentSetIndex) == null) {
				if (currentSetIndex == pendingOperations.size()) {
					String setId;
					if (opType == OpType.TYPE_INSERT) {
						tempId = --tempIdCounter;
						setId = String.valueOf(tempId);
						if (result.values == null) {
							result.values = new HashMap<>(MAX_NUMBER_OF_OPERATIONS);
						}
						result.values.put(setId, "empty");
					} else {
						setId = contentOperation.getUri().getLastPathSegment();
					}
					setIds.put(currentSetIndex, setId);
				} else {
					// This is reached when the open set has no id but already holds operations,
					// for example when the first operation's URI had no last path segment. The
					// operation is then not queued.
					Log.e(CoreConfig.logTag, "BatchModeCollector - add: set doesn't have id.");
					throw new IllegalAccessError("BatchModeCollector - add: set doesn't have id.");
				}
			}
		}

		pendingOperations.add(contentOperation);

		// Only the first insert of a set without an id returns a temporary id; every other call
		// returns -1.
		return tempId;
	}

	private void flushOperations() {
		if (debugLogging) {
			Log.d(CoreConfig.logTag, "BatchModeCollector - flushOps: # of ops = " + pendingOperations.size() + " for authority " + authority);
		}

		try {
			final ContentProviderResult[] results = context.getContentResolver().applyBatch(authority, pendingOperations);

			// Ids are resolved only when every operation produced a result; otherwise the
			// placeholders stay as they are.
			if (results != null && results.length == pendingOperations.size()) {
				if (debugLogging) {
					Log.d(CoreConfig.logTag, "BatchModeCollector - flushOps: flush entirely succeeded.");
				}

				if (result.values != null && setIds != null) {

					for (int i = 0; i < setIds.size(); i++) {
						final int key = setIds.keyAt(i);
						final String setId = setIds.valueAt(i);

						// A set is resolved only if its id is a key of result.values, using the
						// result at the set's start index. Example: setIds {3: "-2"} and a
						// results[3] URI ending in 57 store "-2" -> "57".
						if (result.values.containsKey(setId)) {
							final String lastPathSegment = results[key].uri.getLastPathSegment();
							result.values.put(setId, lastPathSegment);
						}
					}

				}
			}
		} catch (Exception e) {
			Log.e(CoreConfig.logTag, "BatchModeCollector - flushOps: Exception while applying batch.", e);
			if (result.counts == null) {
				result.counts = new HashMap<>(pendingOperations.size());
			}
			String setId = null;
			for (int index = 0; index < pendingOperations.size(); index++) {
				// An index that is not a set start reuses the previous set id, and indices before
				// the first set map to null. Each failed set therefore records 500 once.
				setId = setIds.get(index, setId);
				if (!result.counts.containsKey(setId)) {
					result.counts.put(setId, 500);
				}
			}
		}
		// Both are cleared whether the batch succeeded or failed, so a failed batch is not
		// retried.
		setIds.clear();
		pendingOperations.clear();
	}

	public final BatchModeResult commit() {
		if (debugLogging) {
			Log.d(CoreConfig.logTag, "BatchModeCollector - commit.");
		}
		currentSetIndex = -1;
		if (pendingBulks.size() > 0) {
			if (debugLogging) {
				Log.d(CoreConfig.logTag, "BatchModeCollector - commit: flush bulks.");
			}
			// Bulk inserts run before the queued operations, and an exception from bulkInsert
			// leaves those operations unapplied.
			flushBulks();
		}

		if (pendingOperations.size() > 0) {
			if (debugLogging) {
				Log.d(CoreConfig.logTag, "BatchModeCollector - commit: flush ops.");
			}
			flushOperations();
		}

		// After commit the collector holds no lists, so it cannot queue further work.
		pendingBulks = null;
		pendingOperations = null;

		return result;
	}

	private void flushBulks() {
		if (debugLogging) {
			Log.d(CoreConfig.logTag, "BatchModeCollector - flushBulks: # of bulks = " + pendingBulks.size());
		}

		if (pendingBulks.size() > 0) {
			int numberOfInserted;
			for (final Map.Entry<Uri, List<ContentValues>> bulk : pendingBulks.entrySet()) {
				List<ContentValues> list = bulk.getValue();
				final ContentValues[] values = new ContentValues[list.size()];
				list.toArray(values);
				// Each list is cleared after it is copied, and the count returned by bulkInsert is
				// only logged.
				list.clear();
				if (debugLogging) {
					Log.d(CoreConfig.logTag, "BatchModeCollector - flushOps: bulk size = " + values.length + " for URI " + bulk.getKey());
				}
				numberOfInserted = context.getContentResolver().bulkInsert(bulk.getKey(), values);
				if (debugLogging) {
					Log.d(CoreConfig.logTag, "BatchModeCollector - flushOps: # of successfully inserted = " + numberOfInserted);
				}
			}

			pendingBulks.clear();
		}
	}
}
