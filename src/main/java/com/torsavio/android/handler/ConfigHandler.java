/*
 * Resets every account returned by a getAccounts event, in one of two modes chosen by the event's
 * attributes. With a resettoken attribute it only removes the per-account tokens and blanks two
 * token entries in the ch_prefs shared preferences. Otherwise it clears the common preferences,
 * stores a session for each account, and resets and closes the matching contacts database. It then
 * clears the preferences again and loads a session from the original event's attributes. Events
 * are sent through fContext and their response status is read right after sending, with 0 meaning
 * success.
 */
package com.torsavio.android.handler;

import android.content.Context;
import android.content.SharedPreferences;

import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.sync.rpc.ErrorCodes;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.syncml.sdk.database.Database;
import com.torsavio.syncml.sdk.database.DatabaseException;
import com.torsavio.syncml.sdk.database.DatabaseFactory;

import java.util.Hashtable;
import java.util.Vector;

public class ConfigHandler extends AbstractAMHandler {

    /**
     * Looked up from fContext only in the token-reset branch; the full reset branch never reads
     * it.
     */
    private Context appContext;
	private static final String logTag = ConfigHandler.class.getSimpleName();
	
    public ConfigHandler() {
		super("sp/action/configHandler/complete");
		
	}

    @Override
    public void handleEventInternal(Event ev, ServiceReference ref)
            throws SyncplatformServiceException, DatabaseException {
        // Only the reset topic is handled; any other topic returns without doing anything.
        if ("sp/action/reset".equals(ev.getTopic()))
        {
        	Hashtable eventParams = ev.getAttributes();
        	if(eventParams.containsKey("resettoken")){
	        	// reset account tokens
            	log.logDebug(logTag, "resetToken deleting account name ");
		    	appContext = (Context) fContext.getService(Context.class.getName());
		        Hashtable evntData = null;
		        Event listAccountsEvent = new Event("sp/action/getAccounts", null, evntData, ev.getSource());
		        fContext.sendEvent(listAccountsEvent);
		        // The response is read immediately after sendEvent, so the getAccounts handling
		        // must have set a response by the time the send returns.
		        log.logDebug(logTag, "resetToken listAccountsEvent is %d",listAccountsEvent.getResponse().getStatus());
        		if (listAccountsEvent.getResponse().getStatus() == 0) {
                	Vector accountNames = (Vector)listAccountsEvent.getResponse().getAttribute("getAccountResult");
                	// A non-zero status or a missing account list skips all token clearing,
                	// including the ch_prefs entries below.
                	if(accountNames != null){
	    				for(int count = 0;count<accountNames.size();count++){
                        	String accName = (String)accountNames.elementAt(count);
                        	removeFromAccountPeferences("nabToken", accName);
                        	removeFromAccountPeferences("dvToken", accName);
                            removeFromAccountPeferences("refreshToken", accName);
	    				}
		                // These two entries are blanked once after the loop, not per account, by
		                // writing empty strings rather than removing the keys; commit() writes
		                // synchronously.
		                SharedPreferences settings = appContext.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
		                SharedPreferences.Editor editor = settings.edit();
		                editor.putString("sl_token","");
		                editor.putString("refresh_token","");
		                editor.commit();
                	}
        		}
        	}else{
	            Hashtable data = null;
	            Event listAccountsEvent = new Event("sp/action/getAccounts", null, data, ev.getSource());
	            fContext.sendEvent(listAccountsEvent);
	            log.logDebug(logTag, "reset listAccountsEvent is %d",listAccountsEvent.getResponse().getStatus());
	            if (listAccountsEvent.getResponse().getStatus() == 0) {
	            	Vector accountNames = (Vector)listAccountsEvent.getResponse().getAttribute("getAccountResult");
                    if(accountNames != null){
                        for(int count = 0;count<accountNames.size();count++){
                            String accName = (String)accountNames.elementAt(count);

                            // The device_tablet_type and customer checks below read the
                            // preferences after this clear and the session store, so with the
                            // defaults (false and null) the account name becomes Backup Assistant.
                            fPreferences.clear();
                			
                    		Hashtable evData = new Hashtable();
                        	evData.put("accountName", accName);
                        	Event sessionGetEvent = new Event("sp/action/sessionManagement/store", null, evData, ev.getSource());
                        	fContext.sendEvent(sessionGetEvent);
                        	// A null or failed store response throws SyncplatformServiceException,
                        	// which skips the remaining accounts and the final load.
                        	assertEventSucceeded(sessionGetEvent, "ConfigHandler: SESSION_EVENT_STORE failed!", 11);

                            String ctype;
                            // On tablets or for customer reliance, the account's own contacts
                            // database is reset, using the phoneNumber preference if the name is
                            // null. Otherwise the shared Backup Assistant contacts database is
                            // reset, so several accounts may reset the same one.
                            if (fPreferences.getBoolean("device_tablet_type", false) || "reliance".equals(fPreferences.getString("customer", null))) {
                                if (accName == null) {
                                    accName = fPreferences.getString("phoneNumber", "");
                                }
                                ctype = "contacts";
                            } else {
                                ctype = "contacts";
                                accName = "Backup Assistant";
                            }

                            final DatabaseFactory databaseFactory = (DatabaseFactory) fContext.getService(DatabaseFactory.class
                                    .getName());
                            final Database database = databaseFactory.getDatabase(ctype, accName);

                            // A null database is skipped; close() sits in finally so the database
                            // is released even if reset() throws.
                            if (database != null) {
                                try {
                                    database.reset();
                                } finally {
                                    database.close();
                                }
                            }
                        }
	            	}
		            // Reached whenever getAccounts succeeded, even with no account list, so the
		            // load always follows; it reuses the incoming event's attributes.
		            fPreferences.clear();
	                Event loadEvent = new Event("sp/action/sessionManagement/load", null, ev.getAttributes(), ev.getSource());
	                fContext.sendEvent(loadEvent);
	                assertEventSucceeded(loadEvent, "ConfigHandler: SESSION_EVENT_LOAD failed!", 11);
	            }
	        }
        }
    }

    /**
     * Throws with ErrorCodes.UNKNOWN_ERROR and the given message whenever the response is null or
     * its status is not 0.
     */
    private static void assertEventSucceeded(Event event, String message, int errorCode) throws SyncplatformServiceException {
        if (event.getResponse() == null || event.getResponse().getStatus() != 0) {
            throw new SyncplatformServiceException(ErrorCodes.UNKNOWN_ERROR, message);
        }
    }
}
