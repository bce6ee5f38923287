/*
 * Maps each sync server action to the task that carries it out. SyncService casts an event's
 * action to this enum, calls makeServiceCall with itself, a fresh SyncServerManager and the event
 * properties, then runs executeActions on the returned task and responds with its result.
 */
package com.torsavio.android.sync.glue.sync;

import com.torsavio.android.syncTasks.SyncServerAbstractTask;
import com.torsavio.android.syncTasks.SyncServerDedupeTask;
import com.torsavio.android.syncTasks.SyncServerGetSnapShotsTask;
import com.torsavio.android.syncTasks.SyncServerRollBackTask;

import java.util.Hashtable;

/**
 * Decides which sync server task to perform
 */
public enum SyncActions {
	// dedupe method
	SYNC_TASK_DEDUPE {
		public final SyncServerAbstractTask makeServiceCall(
				SyncService syncService, SyncServerManager syncServerManager,
				Hashtable<String, Object> inputParams) {
			return new SyncServerDedupeTask(syncService, syncServerManager,
					inputParams);
		}
	},
	// rollback
	SYNC_DO_ROLLBACK {
		public final SyncServerAbstractTask makeServiceCall(
				SyncService syncService, SyncServerManager syncServerManager,
				Hashtable<String, Object> inputParams) {
			return new SyncServerRollBackTask(syncService, syncServerManager,
					inputParams);
		}
	},
	// getsnapshot
	SYNC_GET_SNAPSHOTS {
		public final SyncServerAbstractTask makeServiceCall(
				SyncService syncService, SyncServerManager syncServerManager,
				Hashtable<String, Object> inputParams) {
			return new SyncServerGetSnapShotsTask(syncService,
					syncServerManager, inputParams);
		}
	};

	/**
	 * Each constant overrides this to build its own task type. Adding a constant means supplying a
	 * task that accepts these three arguments.
	 */
	abstract public SyncServerAbstractTask makeServiceCall(
			SyncService syncService, SyncServerManager syncServerManager,
			Hashtable<String, Object> inputParams);
}
