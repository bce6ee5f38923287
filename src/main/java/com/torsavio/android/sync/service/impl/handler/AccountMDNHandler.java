/*
 * Handles the getAccountMDN action. It reads the current session's preferences and rejects any
 * other topic with error code 3. It then puts the stored phone number on the event as accountName
 * and calls runWsgOperationForResult with operation 33. When that call returns a table, the table
 * is added to the event result under accountMDNMap.
 */
package com.torsavio.android.sync.service.impl.handler;

import android.content.Context;

import com.torsavio.android.Session;
import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.handler.AbstractWsgHandler;
import com.torsavio.android.sync.utils.SyncServiceConstants;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.dsp.service.prefs.Preferences;

import java.util.Hashtable;

public class AccountMDNHandler
extends AbstractWsgHandler implements SyncServiceConstants
{

    private static final String LOG_TAG = AccountMDNHandler.class.getSimpleName();
    
    private boolean isLogEnabled = false;
    private Context fAndroidContext;
    
    /**
     * Replaced on every event with the preferences of the session current at that time.
     */
    Preferences sessionPrefs;
    
	public AccountMDNHandler() {
		super(null);	
	}

    @Override
    protected void handleEventInternal( Event pEvent, ServiceReference pReference ) throws SyncplatformServiceException {

    	fAndroidContext = (Context) fContext.getService( Context.class.getName() );
    	
        Session mSession = (Session)fContext.getService( Session.class.getName() );
        sessionPrefs = mSession.getPreferences();
        // Read again on each event, and defaults to off when the key is absent.
        isLogEnabled = sessionPrefs.getBoolean("log_enabled", false);

        // Only this one topic is accepted; any other topic marks the event and aborts before any
        // operation is run.
        if ( !"sp/action/getAccountMDN".equals( pEvent.getTopic() ) ) {
        	pEvent.setErrorCode( 3 );
            throw new SyncplatformServiceException( 3 );
        }

        getAccountMDNList(pEvent);
    }


    private void getAccountMDNList( Event pEvent )
    throws SyncplatformServiceException {

        String tPhoneNumber = null;
        // The phone number from the handler's own preferences becomes the account name, and
        // without it the request is not attempted.
        tPhoneNumber = fPreferences.getString( "phoneNumber", (String)null );
        
        if ( tPhoneNumber == null ) {
        	pEvent.setErrorCode( 3 );
			 throw new SyncplatformServiceException ( 6 );  
		}
        
    	pEvent.setProperty( "accountName", tPhoneNumber );
    	
        // The result is cast to Hashtable, and a null result adds nothing to the event result.
        Hashtable tAccountMDNList = (Hashtable) runWsgOperationForResult( pEvent, 33 );
        
        if (tAccountMDNList != null) {
            // The map is added to the existing result properties, so entries already there are
            // kept.
            Hashtable tData = pEvent.getResult().getProperties();
            tData.put( "accountMDNMap", tAccountMDNList );
        }
	}
}
