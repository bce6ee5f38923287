/*
 * Handles the sync platform's account provisioning events by branching on the event topic. The
 * branches provision a new account, restore an existing one, fetch the account summary, update the
 * account, or register device endpoints. Most paths run a WSG operation through the inherited
 * runWsgOperationForResult and check the result status of 0. They then chain into endpoint
 * registration and, for some customers, Google endpoint or contacts provisioning. State is shared
 * through fPreferences (phone number, device id, provision flags) and through per-account prefs
 * keyed by account name. Failures set event status 3 and throw SyncplatformServiceException with
 * the server resultCode when one exists.
 */
package com.torsavio.android.handler.provisioning;

import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.handler.AbstractWsgHandler;
import com.torsavio.android.sync.rpc.ErrorCodes;
import com.torsavio.android.wsgModel.AccountSummary;
import com.torsavio.android.wsgModel.Endpoints;
import com.torsavio.android.wsgModel.Tokens;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

import java.util.Hashtable;

/**
 * Stateless apart from the inherited fields; every call works on the Event passed in and the
 * shared preferences.
 */
public class WsgProvisionHandler extends AbstractWsgHandler {
	private static final String logTag = WsgProvisionHandler.class.getSimpleName();

    public WsgProvisionHandler() {
        super("sp/action/wsgProvHandler/complete");
    }

    @Override
    protected void handleEventInternal(Event event, ServiceReference source) throws SyncplatformServiceException {
    	log.logDebug(logTag, "The Event topic is %s",event.getTopic());
    	// On wsgProvision, an unprovisioned app takes the new-user or restore flow based on the
    	// stored needProvision flag. An already provisioned app only considers creating the Google
    	// endpoint.
    	if ("sp/action/wsgProvision".equals(event.getTopic())) {
    		
        	if(!isTheAppStateProvisioned()){
        		
	        	if (isTheAppStateProvisioned()) {
	                throw new SyncplatformServiceException(ErrorCodes.INVALID_SERVICE_STATE_ERROR, "Invalid service state: PROVISIONED");
	            } else {
	            	// Any caller-supplied accountName is replaced by the stored phoneNumber, so
	            	// the flows below always run for the stored account; the null check below
	            	// covers the case where none is stored.
	            	event.setProperty("accountName", fPreferences.getString("phoneNumber", (String)null));
	                if (event.getProperties() != null && event.getProperty("accountName") != null) {
	                    // Only a case-insensitive "true" picks the create-and-poll flow; any other
	                    // stored value goes to the restore flow.
	                    if(readFromAccountsPrefs("needProvision", (String)event.getProperty("accountName")).equalsIgnoreCase("true")) {
	                        log.logDebug(logTag,"The flag need_provision is true so creating New Account--New User Flow");
	                        pollNewAccountProvision(event);
	                    } else {
	                    	log.logDebug(logTag,"The flag nee_provision is false so Updating the existing account - Restore Flow ");
	                        if(!isTheAppStateProvisioned()) {
	                        	updateEndpoints(event, getCloudEndpointName());
	                            // fetchGoogleEndpoints replaces this event's result with the
	                            // Google endpoint event's result.
	                            if (isCustomerReliance() ) {
	                                fetchGoogleEndpoints(event);
	                            }
	                        }
	                    }
	                }
        		}
    		}else {
    			if(shouldTheGoogleEndPointBeCreated()){
        			provisionGoogleContacts(event);
    			}
			}
        } else if("sp/action/accountSummary".equals(event.getTopic())){
        	// Tokens are looked up in the per-account prefs under the accountName the caller put
        	// on the event.
        	String nabToken = readFromAccountsPrefs("nabToken", (String)event.getProperty("accountName"));
        	String dvToken = readFromAccountsPrefs("dvToken", (String)event.getProperty("accountName"));
        	String refreshToken = readFromAccountsPrefs("refreshToken", (String)event.getProperty("accountName"));
        	
        	log.logDebug(logTag, "The NabToken is present: %s, The Refresh Token is present: %s , The DV token is present: %s", String.valueOf(nabToken != null), String.valueOf(refreshToken != null), String.valueOf(dvToken != null));
        	// The summary is fetched directly when there is no newMdn property and
        	// checkForNullandLength accepts the three tokens, or whenever dvDeactivated is
        	// present. Otherwise tokens are obtained first through a getTokens event.
        	if((!event.getProperties().containsKey("newMdn") && checkForNullandLength(nabToken, dvToken, refreshToken)) || event.getProperties().containsKey("dvDeactivated")){
        		fetchAccountSummary(event);
        	}else{
        		// The token event is built from this event's properties and source, so the token
        		// handler sees the same account name and flags.
        		Event tokenEvent = new Event("sp/action/getTokens", null, event.getProperties(), event.getSource());
        		log.logDebug(logTag, "Action sp/action/getTokensis triggered");
        		fContext.sendEvent(tokenEvent);
        		// On token success the account name falls back to the stored phone number, then
        		// the summary is fetched. dvAccountStatusCode is copied into this event's result
        		// after the fetch, so it survives the fetch's own result handling.
        		if(isTheEventSuccessFull(tokenEvent)){
        			if(event.getProperty("accountName") == null ){
        				event.setProperty("accountName", fPreferences.getString("phoneNumber", (String)null));
        			}
        			fetchAccountSummary(event);
        			if(tokenEvent.getResult().getProperty("dvAccountStatusCode") != null){
        				event.getResult().getProperties().put("dvAccountStatusCode",  tokenEvent.getResult().getProperty("dvAccountStatusCode"));
        			}
 
        		}else{
        			Hashtable<String, Object> dataTable = tokenEvent.getResult().getProperties();
            		if(dataTable != null){
            			// The token failure's resultCode is rethrown; when the token result has no
            			// property table, the branch ends with no exception.
            			int code = (Integer)dataTable.get("resultCode");
            			log.logDebug(logTag, "Get AccountSummary Error and the  Code is "+code);    
            			throw new SyncplatformServiceException(code);
            		}
        		}
        	}
        } else if("sp/action/wsg/updateAccount".equals(event.getTopic())){
        	 // updateAccount builds the modify table, runs operation 4, and on status 0
        	 // re-registers endpoints unless the app is already provisioned.
        	 prepareModifyParams(event);
             runWsgOperationForResult(event, 4);
             if(event.getResult().getStatus() == 0) {
                if (!isTheAppStateProvisioned()) {
                	updateEndpoints(event, getCloudEndpointName());
                    if (isCustomerReliance()) {
                        fetchGoogleEndpoints(event);
                    }
                }
            }
        } else if ("sp/action/wsg/updateEndpoints".equals(event.getTopic())) {
            updateEndpoints(event, getCloudEndpointName());
        }
    }

    /**
     * Runs operation 2 for the resolved account and reads the AccountSummary from results_0. It
     * detects and applies a phone number change, then stores summary fields in per-account prefs
     * and copies selected ones into the event result. Removing results_0 afterwards keeps the
     * summary object out of the returned result.
     */
    private void fetchAccountSummary(Event event) throws SyncplatformServiceException {
    	String accountName = null;
    	if(event.getProperties() != null && event.getProperties().containsKey("accountName")) {
    		accountName = (String)event.getProperty("accountName");
    	} else {
    		// The fallback reads the phone number from the context, not from fPreferences as other
    		// methods do.
    		accountName = fContext.getProperty("phoneNumber");
    	}
    	event.setProperty("accountName", accountName);
       	runWsgOperationForResult(event, 2);
       	if(event.getResult().getStatus() == 0) {
       		AccountSummary summary = (AccountSummary) event.getResult().getProperty("results_0");
       		if(summary != null) {
       		String loginUsername = (String)event.getProperty("loginUsername");
           	if (loginUsername == null){
           		loginUsername = (String)event.getProperty("accountName");
           	}
       		
       		// A change is suspected when the login user name, or else the account name, differs
       		// from the stored phoneNumber. For example, stored "A" and login "B" lead to comparing
       		// account A's stored userName with the server's user id.
       		if(loginUsername != null && !loginUsername.equals(fPreferences.getString(
       				"phoneNumber", (String)null))){
       		
                 String storedUserName = readFromAccountsPrefs("userName",fPreferences.getString(
                 		"phoneNumber", (String)null));
                 String serverUserName = summary.getNabUserId();
                 // Throws MDN_CHANGED when the server returns no user id, or when a stored user
                 // name exists and differs. Stored "u1" with server "u2" throws; no stored name
                 // with server "u2" is accepted.
                 if(serverUserName == null || (storedUserName != null && !storedUserName.equals(serverUserName))) {
                     throw new SyncplatformServiceException(ErrorCodes.MDN_CHANGED,
                     		"Device MDN is Changed");
                 }else{
                	 // On an accepted change, phoneNumber switches to the context device_mdn. The
                	 // new number is also stored under a key equal to the old number, settings are
                	 // told the old account name, and the session is stored.
                	 event.getResult().getProperties().put("serverProcessMDNChange", true);
                	 //Store the newly received MDN
                	String newPhoneNumber= fContext.getProperty("device_mdn");
             		String oldPhoneNumber = fPreferences.getString("phoneNumber", (String)null);
             		Hashtable<String, Object> dataTable = new Hashtable<String, Object>();
             		dataTable.put("accountName", oldPhoneNumber);
             		fPreferences.putString("phoneNumber", newPhoneNumber);
             		fPreferences.putString(oldPhoneNumber, newPhoneNumber);
             		Event updateSettingsMdnEvent = new Event("sp/action/updateSettingsMDN", null, dataTable, event.getSource());
             		fContext.sendEvent(updateSettingsMdnEvent);
             		
             		Event storeSessionEvent = new Event("sp/action/sessionManagement/store", null, null, event.getSource());
    	            fContext.sendEvent(storeSessionEvent);
    	            
                    // A token userId longer than one character becomes the account name.
                    // phoneNumber is overwritten again with that name and the session prefs are
                    // refreshed from the tokens.
                    if(event.getProperties().containsKey("tokenResultObj")) {
	                	Tokens tokenResultObj = (Tokens) event.getProperty("tokenResultObj");
	                	String accountName1 = (String)event.getProperty("accountName");
	                    if (tokenResultObj != null){
	                    	 if(tokenResultObj.getUserId().length() > 1 ){	                    		 
	                    		 accountName1 = tokenResultObj.getUserId();
	                    	 }
	                           fPreferences.putString("phoneNumber", accountName1);//To update id stored in preference as user login.
	                           updateSessionPreferencesWithTokens(tokenResultObj,accountName1);
	                    	}
                    	}
                 }
            }
      
            // These writes use accountName resolved at the start of the method, so they land under
            // the original account even after a phone number change.
            if (summary.getNabUserId() != null) {
            	writeIntoAccountsPrefs("userName", summary.getNabUserId(), accountName);
            }
       	    if (summary.getLcid() != null) {
       		 writeIntoAccountsPrefs("lcid", summary.getLcid(), accountName);
       	    }
       	    if (summary.getNeedProv() != null){
       		 writeIntoAccountsPrefs("needProvision", summary.getNeedProv(), accountName);
       		 // needProvision is also put in the result because pollNewAccountProvision decides
       		 // whether to keep polling from this result value.
       		 event.getResult().getProperties().put("needProvision", summary.getNeedProv());
       	    }
       	    if(summary.getFeatures() != null) {
       		 event.getResult().getProperties().put("available_feature_codes", summary.getFeatures());	
       	    }
       	    if(summary.getFeatureCode() != null) {
       		 event.getResult().getProperties().put("existing_feature_code", summary.getFeatureCode());	
       	    }
       	    if(summary.getEmail() != null) {
       			event.getResult().getProperties().put("email", summary.getEmail());	
       	    }
       	    if(summary.getDaysToReactivateDv() != null) {
       			event.getResult().getProperties().put("daystoreactivatedv", summary.getDaysToReactivateDv());
       	    }
       	    
       	}
       		//Remove results_0 AccountSummary object from hashtable 
            event.getResult().getProperties().remove("results_0");
       	} else {
       		
            // A failed fetch sets status 3; with no resultCode available it returns quietly,
            // otherwise it throws with that code.
            event.setStatus(3);
            if(event.getResult().getProperties() == null || event.getResult().getProperty("resultCode") == null) return;
            int responseCode = ((Integer)event.getResult().getProperty("resultCode")).intValue();
            throw new SyncplatformServiceException(responseCode);
        }
    }

    /**
     * After operation 3 succeeds, the summary is refetched up to three times, sleeping j*30000 ms
     * first: 30 s, 60 s, then 90 s, at most 180 s in total. Polling stops early once needProvision
     * is no longer "true". A non-zero status from operation 3 returns without an exception.
     */
    private void pollNewAccountProvision(Event event) throws SyncplatformServiceException {
    	prepareModifyParams(event);
        runWsgOperationForResult(event, 3);
        if(event.getResult().getStatus() == 0) { 
        	int j = 1;
            do  {
                try {
		            // An interrupted sleep only prints the stack trace, and the fetch still runs.
		            Thread.sleep(j * 30000);
		        } catch(Exception interruptedexception) {
		        	interruptedexception.printStackTrace();
		        }
		        fetchAccountSummary(event);
                j++;
            } while(j <= 3 && (event.getResult().getProperties() != null && event.getResult().getProperties().containsKey("needProvision") && ((String)event.getResult().getProperties().get("needProvision")).equalsIgnoreCase("true")));
            	
            // Anything but a final "false" fails, including a missing needProvision, because
            // "false".equalsIgnoreCase(null) is false.
            if(event.getResult().getProperties() == null || !"false".equalsIgnoreCase((String)event.getResult().getProperties().get("needProvision"))) {
            	event.setStatus(3);
            	throw new SyncplatformServiceException(ErrorCodes.ACCOUNT_NOT_PROVISIONED, "No response, please try later.");            
            }
            updateEndpoints(event, getCloudEndpointName());
            if(isCustomerReliance()) {
                fetchGoogleEndpoints(event);	
            }
        }
    }

    /**
     * Fixes accountName on the event and builds modify_hashtable from only the email and
     * featureCode properties present; if neither is present the table is empty.
     */
    private void prepareModifyParams(Event event) {
        String accountName = (event.getProperties() != null && event.getProperties().containsKey("accountName"))? (String)event.getProperty("accountName") : fContext.getProperty("phoneNumber");
        
    	event.setProperty("accountName", accountName);
        Hashtable hashtable = new Hashtable();
        if(event.getProperties() != null && event.getProperties().containsKey("email")){
            hashtable.put("email", event.getProperty("email"));
        }
        if(event.getProperties() != null && event.getProperties().containsKey("featureCode")){
        	hashtable.put("featureCode", event.getProperty("featureCode"));
        }
    	event.setProperty("modify_hashtable", hashtable);
	}
    
    /**
     * Runs operation 5 to read the server's endpoints. On success the stored device id gets a type
     * prefix, and the endpoint is modified when the server already maps endpointType to this
     * device id, else added. For example, phone id "abc" becomes "cloud-24-abc"; with endpointIds
     * {"cloud": "cloud-24-abc"} a non-reliance customer gets a modify.
     */
    private void updateEndpoints(Event event, String endpointType)	throws SyncplatformServiceException {
		String customerID = fPreferences.getString("customer", "");
		String deviceID = fPreferences.getString("device_id", "");

		log.logDebug(logTag,
				"Either Adding or Modifying End Points for Customer is  %s , and for Device ID is %s ",
				customerID, deviceID);

		// With no event properties, nothing is run and no endpoint is registered.
		if (event.getProperties() != null) {
			Endpoints endpoints = (Endpoints) runWsgOperationForResult(event, 5);

			if (isTheSubEventSuccessFull(event)) {
                	// A successful result with no Endpoints object registers nothing.
                	if(endpoints != null) {
                		if(deviceID != null && deviceID.length() > 0) {
                              // The prefix check makes this idempotent: an id already starting
                              // with its prefix is saved unchanged.
                              if(isDeviceTabletType()){
                                   if(!deviceID.startsWith("cloud-28-")) {
                                        deviceID = "cloud-28-" + deviceID;
                                   }
                              } else {
                                   if(!deviceID.startsWith("cloud-24-")) {
                                        deviceID = "cloud-24-" + deviceID;
                                   }
                              }
                              fPreferences.putString("device_id", deviceID);
                        }
	                	if(endpoints.getEndpointIds() != null && !endpoints.getEndpointIds().isEmpty()) {
	                		if(endpoints.getEndpointIds().containsKey(endpointType) && endpoints.getEndpointIds().get(endpointType).equals(deviceID)){
	                			// Reliance customers always get an add, even when a matching
	                			// endpoint exists.
	                			if(!isCustomerReliance() ) {
	                				runEndpointOperation(event, "sp/action/wsg/modifyEndpoints");
	                			} else {
	                        		runEndpointOperation(event, "sp/action/wsg/addEndpoints");
                            	}
                        } else {
                        	runEndpointOperation(event, "sp/action/wsg/addEndpoints");
                        }
                	} else {
                		runEndpointOperation(event, "sp/action/wsg/addEndpoints");
	                	}
                	}
    
			} else if (isNotFoundResult(event)) {
				runEndpointOperation(event, "sp/action/wsg/addEndpoints");
			} else {
				event.setStatus(3);

				// With no resultCode the method returns with status 3 set and no exception.
				if ((event.getResult().getProperties() == null) 
						|| (event.getResult().getProperty("resultCode") == null))
					return;
				int resultCode = ((Integer) event.getResult().getProperty("resultCode")).intValue();
				throw new SyncplatformServiceException(resultCode);
			}
		}
	}
	
    /**
     * Sends the add or modify action with this event's properties. On success it records the
     * software version, sets phProvisionState true and smSupportedDataClasses to 1, and stores the
     * session. It then provisions Google contacts when the context flag is exactly "true".
     */
    private void runEndpointOperation(Event event, String action) throws SyncplatformServiceException {
    	Event endpointEvent = new Event(action, null, event.getProperties(), event.getSource());
        fContext.sendEvent(endpointEvent);
        if(endpointEvent.getResult().getStatus() == 0) {
        	String deviceVer = fContext.getProperty("device_software_version");
		    fPreferences.putString("ProvisionHandler/version", deviceVer);
            fPreferences.putBoolean("phProvisionState", true);
            fPreferences.putInt("smSupportedDataClasses", 1);
            Event storeSessionEvent = new Event("sp/action/sessionManagement/store", null, null, event.getSource());
            fContext.sendEvent(storeSessionEvent);
            if("true".equals(fContext.getProperty("is_google_contact_enabled"))){
                provisionGoogleContacts(event);
            }
        } else {
        	event.setStatus(3);
            // The sub-event's result is copied onto this event before throwing, so callers see the
            // endpoint failure details.
            event.setResult(endpointEvent.getResult());
            if(event.getResult().getProperties() == null || event.getResult().getProperty("resultCode") == null) {
                return;
            }
            int resultCode = ((Integer)event.getResult().getProperty("resultCode")).intValue();
            throw new SyncplatformServiceException(resultCode);
        }
    }

    /**
     * PARAM_FROM_PROVISION is put into this event's own property table before the Google event is
     * built from it. Its result replaces this event's result with no status check or exception.
     */
    private void fetchGoogleEndpoints(Event event) {
    	event.getProperties().put("PARAM_FROM_PROVISION", "true");
        Event googleEvent = new Event("sp/action/wsg/getGoogleEndpoints", null, event.getProperties(), event.getSource());
        fContext.sendEvent(googleEvent);
        event.setResult(googleEvent.getResult());
    }

	/**
	 * Runs only when accountName equals the context phoneNumber, ignoring case. A settings value
	 * of 0 maps to sync option "off", any other value to "no", and a failed query leaves the
	 * option null so nothing else happens.
	 */
	private void provisionGoogleContacts(Event event) {
		String accountName = null;
		if(event.getProperty("accountName") != null){
			accountName = (String) event.getProperty("accountName");
		}
		if(accountName != null && accountName.equalsIgnoreCase(fContext.getProperty("phoneNumber"))){

	        event.setProperty("settingsTableKey", "google.contacts.sync");
	        Event settingsEvent = new Event("sp/action/querySettingsTable", null, event.getProperties(), event.getSource());
	        fContext.sendEvent(settingsEvent);
	        String syncOption = null;
	        if(settingsEvent.getResult().getStatus() == 0  && settingsEvent.getProperties() != null){
	            // The setting is read from the settings event's properties, not from its result.
	            int googleSyncSetting = ((Integer) settingsEvent.getProperty("settingsTableResultKey")).intValue();
	            if(googleSyncSetting == 0){
	                syncOption = "off";
	            }else{
	                syncOption = "no";
	            }
	        }
	        if(syncOption != null){
	            event.setProperty("Google", "true");
	            // The Google flag switches the endpoint query to the Google endpoint set.
	            Event getEndpointsEvent = new Event("sp/action/wsg/getEndpoints", null, event.getProperties(), event.getSource());
	            fContext.sendEvent(getEndpointsEvent);
	            if( getEndpointsEvent.getResult().getStatus() == 0){
	                Hashtable<String, Object> resultTable = (Hashtable)getEndpointsEvent.getResult().getProperty("results_0");
	                if(resultTable != null && resultTable.containsKey("endpoints-get-response")){
	                    Hashtable<String, Object> innerResultsTable = (Hashtable)resultTable.get("endpoints-get-response");
	                    // Hashtable.contains tests values, so this looks for "google.device" among
	                    // the inner table's values, not its keys.
	                    if(innerResultsTable != null && innerResultsTable.contains("google.device")){
	                        fPreferences.putBoolean("googleProvisionState", true);
	                        event.setProperty("google.state.provisioned", Boolean.TRUE);
	                        if(event.getProperty("accountName") != null){
	                            // The account's userName is copied as deviceUserName into the
	                            // prefs stored under "Google".
	                            writeIntoAccountsPrefs("deviceUserName",
	                                    readFromAccountsPrefs("userName", (String)event.getProperty("accountName")),"Google");
	                        }

	                        if(resultTable.containsKey("google.device.sync")){
	                            String syncOptionFromServer = (String) resultTable.get("google.device.sync");
	                            Hashtable<String, Object> syncSettingsTable = new Hashtable<String, Object>();
	                            syncSettingsTable.put("google.device.sync", syncOption);
	                            // This replaces any modify_hashtable set earlier on the same
	                            // event, so the modify sends only the sync option.
	                            event.setProperty("modify_hashtable", syncSettingsTable);

	                            //Update sync option if different on server
	                            if(syncOptionFromServer != null && !syncOption.equalsIgnoreCase(syncOptionFromServer)){
	                                // Sent only when the server reports a sync value that differs,
	                                // ignoring case, from the local option.
	                                Event modifyEndpointsEvent = new Event("sp/action/wsg/modifyEndpoints", null, event.getProperties(), event.getSource());
	                                fContext.sendEvent(modifyEndpointsEvent);
	                            }
	                        }
	                    }
	                }

	            }else  if (isNotFoundResult(getEndpointsEvent)) {
	                	// On 404 the modify table is still set, but an endpoint is added only for
	                	// option "no"; with "off" nothing is created.
	                	Hashtable<String, Object> syncSettingsTable = new Hashtable<String, Object>();
	                	syncSettingsTable.put("google.device.sync", syncOption);
	                	event.setProperty("modify_hashtable", syncSettingsTable);

	            	if(syncOption.equals("no")){
	                    //Add Endpoints
						Event addEndpointsEvent = new Event("sp/action/wsg/addEndpoints", null, event.getProperties(), event.getSource());
						fContext.sendEvent(addEndpointsEvent);
						if(isTheSubEventSuccessFull(addEndpointsEvent)){
						fPreferences.putBoolean("googleProvisionState", true);
					        event.setProperty("google.state.provisioned", Boolean.valueOf(true));
					        if(event.getProperty("accountName") != null){
					            writeIntoAccountsPrefs("deviceUserName",
					                    readFromAccountsPrefs("userName", (String)event.getProperty("accountName")),"Google");
						        }
						}
					}

	            } else {
	                //Mark Google as not provisioned in the settings table
	                Hashtable<String, Object> queueTable = new Hashtable<String, Object>();
	                // Any other failure records the Google provisioned state as "0" in the
	                // settings table.
	                queueTable.put("google.state.provisioned", "0");
	                event.setProperty("updateSettingsProps", queueTable);
	                Event updateSettingsTableEvent = new Event("sp/action/updateSettingsTable", null, event.getProperties(), event.getSource());
	                fContext.sendEvent(updateSettingsTableEvent);
	            }
	        }
		}
    }
    
    /**
     * True only when the result has properties whose resultCode unboxes to 404; a missing code
     * gives false.
     */
    private static boolean isNotFoundResult(Event event) {
		return (event.getResult().getProperties() != null) && (event.getResult().getProperties().containsKey("resultCode")) && 
				(Integer)event.getResult().getProperty("resultCode") == 404;
	}
    
	/**
	 * The returned name is the key looked up in Endpoints.getEndpointIds when deciding between
	 * modify and add.
	 */
	private String getCloudEndpointName() {
        boolean isTablet = isDeviceTabletType();
        return isTablet ? "cloud.tablet" : "cloud";
    }
	
}
