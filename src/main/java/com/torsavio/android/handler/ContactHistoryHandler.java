/*
 * Runs the rollback or snapshot sync operation for the account named in the event, repeating it
 * while the server returns a session id. The final result becomes the event's response. Before
 * either operation the account's userName is read from account preferences and set on the event.
 */
package com.torsavio.android.handler;

import com.torsavio.android.sync.glue.sync.SyncActions;
import com.torsavio.android.wsgModel.DedupeContactHistory;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

import java.util.Hashtable;

public class ContactHistoryHandler extends AbstractSyncHandler {

	private static final String logTag = ContactHistoryHandler.class
			.getSimpleName();

	public ContactHistoryHandler() {
		super("sp/action/rollback");
	}

	@Override
	protected void handleEventInternal(Event event, ServiceReference ref) {
		final String accountName = (String) event
				.getAttribute("accountName");
		final String authUserName = readFromAccountsPrefs("userName",
				accountName);

		log.logDebug(logTag,
				"handleEventInternal accountName is %s ,authUserName is %s",
				accountName, authUserName);
		event.setAttribute("userName", authUserName);
		final String topic = event.getTopic();

		// For rollback, a result with a session id is put into the event's attributes under
		// DEDUPE_OR_HISTORY and the operation runs again with those attributes. A result without
		// one ends the loop and replaces the response with an empty event.
		if ("sp/action/rollback".equals(topic)) {
			boolean pingRequired = false;
			do {
				pingRequired = false;
				final DedupeContactHistory contactHistory = (DedupeContactHistory) super
						.runSyncOperationForResult(event,
								SyncActions.SYNC_DO_ROLLBACK, event.getAttributes());
				// A null result or a non-zero status ends the loop and leaves the response as the
				// operation set it.
				if (contactHistory != null) {
					if (event.getResponse().getStatus() == 0) {
						if (contactHistory.getSessionId() != null) {
							event.getAttributes().put("DEDUPE_OR_HISTORY",
									contactHistory);
							pingRequired = true;
						} else {
							Hashtable args = new Hashtable();
							Event responseEvent = new Event();
							responseEvent.setAttributes(args);
							event.setResponse(responseEvent);
							pingRequired = false;
						}
					}

				} else {
					pingRequired = false;
				}
			} while (pingRequired);

		} else if ("sp/action/snapshot"
				.equals(topic)) {
			// Snapshot follows the same repeat-while-session-id loop in processSnapshot.
			processSnapshot(event);
		}
	}

	private void processSnapshot(Event event) {
		boolean pingRequired = false;
		do {
			pingRequired = false;
			final DedupeContactHistory contactHistory = (DedupeContactHistory) super
					.runSyncOperationForResult(event,
							SyncActions.SYNC_GET_SNAPSHOTS, event.getAttributes());
			if (contactHistory != null) {
				if (event.getResponse().getStatus() == 0) {
					if (contactHistory.getSessionId() != null) {
						event.getAttributes().put("DEDUPE_OR_HISTORY",
								contactHistory);
						pingRequired = true;
					} else {
						Event responseEvent = new Event();
						Hashtable data = new Hashtable();
						// Only the snapshot response carries data: last-rollback-date is added
						// when the result has one, otherwise the response attributes stay empty.
						if (contactHistory.getLastRollbackDate() != null) {
							data.put("last-rollback-date",
									contactHistory.getLastRollbackDate());
						}
						responseEvent.setAttributes(data);
						event.setResponse(responseEvent);
						pingRequired = false;
					}
				}

			} else {
				pingRequired = false;
			}
		} while (pingRequired);
	}
}
