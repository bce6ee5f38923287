/*
 * Handles four Google endpoint topics: an existence check, loading server-supported endpoints,
 * deleting the stored endpoint, and fetching alerts. Each runs a numbered WSG operation.
 * checkGoogleEndpointExists runs operation 11 on a helper event. It then either falls through to
 * loadServerSupportedEndpoints or saves the Google endpoint id in account preferences under
 * endpoint_id. The delete path reads that saved id back, so the check must run first.
 */
package com.torsavio.android.handler;

import com.torsavio.android.wsgModel.Alerts;
import com.torsavio.android.wsgModel.Endpoints;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

import java.util.Hashtable;

public class WsgGoogleEndpointHandler extends AbstractWsgHandler {

	public WsgGoogleEndpointHandler() {
		super(null);
	}
	
	private static final String TAG = WsgGoogleEndpointHandler.class
			.getSimpleName();
	
	
	@Override
	protected void handleEventInternal(Event event, ServiceReference context) {
		
		log.logDebug(TAG, "event topic is %s", event.getTopic());
	
		if(event.getTopic().equals("sp/action/wsg/getGoogleEndpoints")){

			checkGoogleEndpointExists(event);
			
		}else
		if (event.getTopic().equals("sp/action/wsg/getServerSupportedEndpoints")) {
			
			loadServerSupportedEndpoints(event);
	
		}else
			
		if(event.getTopic().equals("sp/action/deleteGoogleEndpoint")){
			
			// Runs first so that an id found on the server is written to preferences before it is
			// read below.
			checkGoogleEndpointExists(event);
			
			// If an end point exists, delete it
			String googlEndptId = readFromAccountsPrefs(
					"endpoint_id",
					(String) event.getAttribute("accountName"));
			
			log.logDebug(TAG, "google end point is %s", googlEndptId);
			
			// A null or empty id means there is nothing to delete, which is reported as result
			// code 3.
			if (googlEndptId != null && googlEndptId.length() > 0) {
				runWsgOperationForResult(event, 13);
				
				// Remove the end point id from Accounts preference
				if (event.getResultCode() == 0) {
										
					removeFromAccountPeferences(
							"endpoint_id",
							(String) event.getAttribute("accountName"));
				}
			} else {
				// report an error since there is no google end point to
				// be deleted.
				event.setResultCode(3);
			}
			
		}else if (event.getTopic().equals("sp/action/getalerts")) {
			
			Alerts alerts = (Alerts) runWsgOperationForResult(event, 21);
			
			if(alerts != null){
				
				// Alert fields are copied only when the result code is 0, and only the non-null
				// ones. The new table replaces the result attributes.
				if(event.getResultEvent().getResultCode() == 0){
					
					Hashtable<String, Object> hash = new Hashtable<String, Object>();
					
					if(alerts.getSyncAuthStatus() != null ){
						hash.put("syncauthstatus", alerts.getSyncAuthStatus());
					}
					
					if(alerts.getEndpointId() != null ){
						hash.put("endpoint_id", alerts.getEndpointId());
					}
									
					if(alerts.getEndpointType() != null)
						hash.put("endpoint_type",
								alerts.getEndpointType());
				
				event.getResultEvent().setAttributes(hash);
				}
			}else{
				event.setResultCode(3);
			}
			
		}
	}
	
	private void checkGoogleEndpointExists(Event event) {
		
		// Only accountName is copied onto this fresh event, so no other request attributes reach
		// operation 11. Its result event then becomes the caller's.
		Event googleEndPointEvent = new Event();

		Hashtable<String, Object> googleEndPoint = new Hashtable<String, Object>();

		googleEndPoint.put("accountName",
				event.getAttribute("accountName"));

		googleEndPointEvent.setAttributes(googleEndPoint);

		runWsgOperationForResult(googleEndPointEvent, 11);

		event.setResultEvent(googleEndPointEvent.getResultEvent());

		// Check whether end point details were returned

		if (event.getResultEvent().getAttributes() != null
				&& event.getResultEvent().getAttributes().containsKey("results_0")) {

			Endpoints endpoints = (Endpoints) event.getResultEvent().getAttributes().get("results_0");
			if (endpoints != null) {

				// The server-supported endpoints are loaded instead, replacing operation 11's
				// result, in two cases. One is no auth status with no googleEndpointStatus
				// attribute; the other is an auth status together with googleReAuthentication.
				if (endpoints.getAuthStatus() == null
						&& !(event.getAttributes().containsKey("googleEndpointStatus"))) {

					loadServerSupportedEndpoints(event);

				} else if (endpoints != null && endpoints.getAuthStatus() != null
						&& (event.getAttributes().containsKey("googleReAuthentication"))) {
					
					loadServerSupportedEndpoints(event);

				} else {
					
					// Otherwise the existence flag records whether endpointIds holds
					// googleendpointid. When it does, the id is also saved for the account.
					if ((endpoints.getEndpointIds() == null)
							|| (!endpoints.getEndpointIds().containsKey("googleendpointid"))) {
						
						event.getResultEvent().getAttributes().put(
								"PARAM_IS_GOOGLE_ENDPOINT_EXISTS ",
										false);
							
					} else {

						//write into preferences and event data
						String accountName = (String) event
								.getAttribute("accountName");
						
						writeIntoAccountsPrefs(
								"endpoint_id",
										endpoints.getEndpointIds().get("googleendpointid"),
												accountName);
						
					

						event.getResultEvent().getAttributes()
								.put("PARAM_IS_GOOGLE_ENDPOINT_EXISTS ",
																	true);
					}
				}
			}
		}
	}

	private void loadServerSupportedEndpoints(Event event) {
		
		// The empty syncMap is sent under retrieve_hashtable along with the account name.
		Hashtable<String, String> syncMap = new Hashtable<String, String>();

		Event endpointEvent = new Event();

		Hashtable<String, Object> endPoint = new Hashtable<String, Object>();

		endPoint.put("retrieve_hashtable",
				syncMap);

		String accountName = (String) event
				.getAttribute("accountName");

		endPoint.put("accountName", accountName);

		String appToken = readFromAccountsPrefs(
				"nabToken",
				(String) event.getAttribute("accountName"));

		endpointEvent.setAttributes(endPoint);

		log.logDebug(TAG, "ServerSupportedEndpoints accountName is %s", accountName);

		Endpoints endpoints = (Endpoints) runWsgOperationForResult(
				endpointEvent, 12);

		// auth_url, the app token and accountName are added only when operation 12 succeeds with
		// auth details. The result event is handed back either way.
		if (endpointEvent.getResultEvent().getResultCode() == 0 && endpoints != null && endpoints.getAuthDetails() != null) {

				if (endpoints.getAuthDetails().containsKey("auth_url")) {

					// get the new url.
					String autUrl = (String) endpoints.getAuthDetails().get("auth_url");

					if (autUrl != null)
						endpointEvent.getResultEvent().getAttributes()
								.put("auth_url", autUrl);
				}

				if (!appToken.equals("")) {

					endpointEvent.getResultEvent().getAttributes()
							.put("PARAM_APP_TOKEN",
									appToken);
				}

				// Add accountName to the returned event
				endpointEvent.getResultEvent().getAttributes()
						.put("accountName",
								accountName);

		}

		event.setResultEvent(endpointEvent.getResultEvent());
	}

}
