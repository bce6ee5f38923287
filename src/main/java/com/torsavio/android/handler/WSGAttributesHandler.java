/*
 * Handles the WSG topics for adding, modifying and reading endpoints, each by running a numbered
 * WSG operation through the base handler's runWsgOperationForResult. Add and modify hand the
 * event's own result event back unchanged. Get turns the returned Endpoints into a flat attribute
 * table holding the largest of the total, received and sent contact counts, the picture-sync flag,
 * and the MDN list when one is present.
 */
package com.torsavio.android.handler;

import com.torsavio.android.wsgModel.Endpoints;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

import java.util.Hashtable;

/*
 * WSG Attributes handler. For WSG, getEndpoints is used to get contacts count details.
 */

public class WSGAttributesHandler extends AbstractWsgHandler {

	public WSGAttributesHandler() {

		super("sp/action/wsg/modifyEndpoints");
	}

	private static final String TAG = WSGAttributesHandler.class
			.getSimpleName();

	@Override
	protected void handleEventInternal(Event event, ServiceReference context) {

		log.logDebug(WSGAttributesHandler.TAG, "event topic is %s", event.getTopic());

		// Topics are compared exactly, so an event on any other topic passes through with no
		// changes.
		if (event.getTopic().equals("sp/action/wsg/addEndpoints")) {

			runWsgOperationForResult(event, 6);

			event.setResultEvent(event.getResultEvent());

		} else

		if (event.getTopic().equals("sp/action/wsg/modifyEndpoints")) {

			runWsgOperationForResult(event, 7);

			event.setResultEvent(event.getResultEvent());

		} else

		if (event.getTopic().equals("sp/action/wsg/getEndpoints")) {

			// Operation 5 may return null; in that case endpointHash stays empty and still
			// replaces the result attributes below.
			Endpoints endpoints = (Endpoints) runWsgOperationForResult(event, 5);

			Event resultEvent = event.getResultEvent();

			Hashtable<String, Object> endpointHash = new Hashtable<String, Object>();

			if (endpoints != null) {

				// total contacts.
				int totalConatcts = 0;
				// Each count is stored as a String and parsed. A missing map, key or value leaves
				// the count at 0, while a non-numeric string makes Integer.parseInt throw
				// NumberFormatException.
				if (endpoints.getTotalCounts() != null
						&& endpoints.getTotalCounts().containsKey("contacts")
						&& endpoints.getTotalCounts().get("contacts") != null) {
					String val = (String) endpoints.getTotalCounts().get("contacts");
					totalConatcts = Integer.parseInt(val);
				}

				// received contacts count
				int receivedContacts = 0;

				boolean isPhotoSyncActive = false;

				if (endpoints.getReceivedCounts() != null) {
					if (endpoints.getReceivedCounts().containsKey("contacts")
							&& endpoints.getReceivedCounts().get("contacts") != null) {

						String recevied = (String) endpoints.getReceivedCounts().get("contacts");
						receivedContacts = Integer.parseInt(recevied);
					}

					if (endpoints.getReceivedCounts().containsKey("contactpicturesyncdisabled")
							&& endpoints.getReceivedCounts().get("contactpicturesyncdisabled") != null) {
						String pictureSyncStatus = (String) endpoints.getReceivedCounts()
								.get("contactpicturesyncdisabled");

						// The flag is the parsed value stored under contactpicturesyncdisabled.
						// Only a case-insensitive "true" sets it; anything else, or a missing key,
						// leaves it false.
						isPhotoSyncActive = Boolean
								.parseBoolean(pictureSyncStatus);

					}

				}

				// sent contacts count
				int sentContacts = 0;
				if (endpoints.getSentCounts() != null && endpoints.getSentCounts().containsKey(
						"contacts")
						&& endpoints.getSentCounts().get("contacts") != null) {
					String sent = (String) endpoints.getSentCounts().get("contacts");
					sentContacts = Integer.parseInt(sent);
				}

				// Stores the largest of the three counts, and ties go to the earlier branch.
				// Example: total 5, received 8 and sent 3 fails the first test because 5 < 8,
				// passes the second, and stores 8. Some count is always the maximum, so one branch
				// always matches.
				if ((totalConatcts >= receivedContacts)
						&& (totalConatcts >= sentContacts)) {

					endpointHash.put("contacts",
							totalConatcts);

				} else if ((receivedContacts >= totalConatcts)
						&& (receivedContacts >= sentContacts)) {

					endpointHash.put("contacts",
							receivedContacts);

				} else if ((sentContacts >= totalConatcts)
						&& (sentContacts >= receivedContacts)) {

					endpointHash.put("contacts",
							sentContacts);
				}

				endpointHash.put(
						"contactpicturesyncdisabled",
						isPhotoSyncActive);

				if (endpoints.getMdnList() != null) {
					endpointHash.put(
							"get_mdn_list",
							endpoints.getMdnList());
				}
			}

			if (resultEvent.getResultCode() != 0) {

				Hashtable<String, Object> attrs = resultEvent.getAttributes();
				if (attrs != null) {
					if (attrs.containsKey("resultCode")
							&& ((Integer) attrs.get("resultCode")).intValue() == 10006) {
						attrs.put("resultCode", 433);
					}
				}
			}

			resultEvent.setAttributes(endpointHash);

			event.setResultEvent(resultEvent);

		}

	}

}
