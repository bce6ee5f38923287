/*
 * Keeps the provider's settings table and this handler's preferences in step, branching on the
 * event topic. On reset, or on init when any of am.url, sync.url, config.url or sync.log.enabled
 * is missing, it copies the connection URLs and log flag from preferences into the table.
 * applyTableSettingsChanges reads modified rows back into preferences and then asks session
 * management to store. applyUrlChanges first writes URLs carried by the event into the table, then
 * runs the same read. The other topics write or query a single setting, or move an account's rows,
 * mappings and preference sets from the old account name to the stored phone number.
 */
package com.torsavio.android.sync.service.impl.handler;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.torsavio.android.handler.AbstractHandler;
import com.torsavio.android.sync.provider.Dataclasses;
import com.torsavio.android.sync.provider.Dataclasses;
import com.torsavio.android.sync.provider.Settings;
import com.torsavio.android.sync.provider.Settings;
import com.torsavio.android.sync.utils.ContentProviderUtils;
import com.torsavio.android.sync.utils.SyncServiceConstants;
import com.torsavio.android.wsg.Params;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.dsp.service.prefs.PreferencesService;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class AndroidUpdateSettingsHandler
extends AbstractHandler implements SyncServiceConstants, Params
{
    private static final String LOG_TAG = AndroidUpdateSettingsHandler.class.getSimpleName();
    
    public AndroidUpdateSettingsHandler() {
        super( null );
    }

    @Override
    protected void handleEventInternal( Event pEvent, ServiceReference pReference )
            throws IOException {

        // Read for every topic, but used only by the table-changes and MDN branches; it may be
        // null.
        String mAccountName = (String)pEvent.getProperty( "accountName" );

        // If we have been reset, then rewrite the content resolver URLs
        //
        if ( "sp/action/reset".equals( pEvent.getTopic() ) ||
             ( "sp/action/init".equals( pEvent.getTopic() ) && !isURLSettingsExist() ) ) {

            writeContentResolverUrls();

        } else if ( "sp/action/applyTableSettingsChanges".equals( pEvent.getTopic() ) ) {

            // the content resolver has notified
            // that changes have been made to the setting table
            // read all the new changes and then trigger the session
            // manager store
            readContentResolverUrls( mAccountName, pEvent );
        }
        else if ( "sp/action/applyUrlChanges".equals( pEvent.getTopic() ) ) {

            // write the URLs carried by the event into the setting table,
            // then read the changes back and trigger the session
            // manager store
            updateContentResolverUrls( pEvent );
            // Passing null means the store event carries no accountName.
            readContentResolverUrls( null, pEvent );
        }        
        else if ( "sp/action/updateSettingsTable".equals( pEvent.getTopic() ) ) {
        	updateSettingsTable( pEvent );
        }
        else if ( "sp/action/querySettingsTable".equals( pEvent.getTopic() ) ) {
            Context aContext = (Context)fContext.getService( Context.class.getName() );
            // The value is set on the event itself rather than its result, so the caller reads
            // settingsTableResultKey from the event's properties.
            Integer mHMACPreference = Settings.SettingsTable.getIntSetting(
                aContext.getContentResolver(), (String)pEvent.getProperty("settingsTableKey"));
            pEvent.setProperty("settingsTableResultKey", mHMACPreference);
        }
        else if ( "sp/action/updateSettingsMDN".equals( pEvent.getTopic() ) ) {
        	String phoneNumber = fPreferences.getString( "phoneNumber", (String)null );
        	// The event's current account name is the old MDN, and the phone number stored in
        	// preferences is the new one.
        	updateSettingsMDN (pEvent, mAccountName, phoneNumber);
        }
        else if ( "sp/action/updateSettingsProfileTable".equals( pEvent.getTopic() ) ) {
        	updateSettingsPofileTable( pEvent );
        }
    }

	private void updateSettingsMDN (Event pEvent, String pOldMDN, String pNewMDN) throws IOException
	{
        // With no stored phone number, nothing is renamed or updated.
        if(pNewMDN != null) {
            ContentResolver aContentResolver = ((Context)fContext.getService( Context.class.getName() ) ).getContentResolver();
            
            // Update MDN
            ContentProviderUtils.createOrUpdateSetting( aContentResolver, "device.phone.number", pNewMDN );
            
            ContentValues values = new ContentValues();
            values.put("account_name", pNewMDN);
            // Dataclass settings rows under the old MDN are moved to the new one; a failure here
            // propagates, whereas a failure in the statistics update below is only printed.
            aContentResolver.update(Dataclasses.DataclassSettings.CONTENT_URI, values,
              "account_name=?", new String[]{pOldMDN});
            
            ContentValues statvalues = new ContentValues();
            statvalues.put("account_name", pNewMDN);
            try{
            aContentResolver.update(Dataclasses.DataclassStatistics.CONTENT_URI, statvalues,
              "account_name=?", new String[]{pOldMDN});
            }catch(Exception e) {
            	e.printStackTrace();
            }
            
            // Mappings are moved after the dataclass rows, looking up the old number that is still
            // on the event as accountName.
            updateMappingsTable( pEvent );
            // When REUSE_ACCOUNT is present the preference sets keep their old names. Otherwise
            // the account set and the lsscontacts_ and anchorcontacts_ sets are renamed, for
            // example from lsscontacts_111 to lsscontacts_222.
            if (pEvent.getProperty( "REUSE_ACCOUNT" )==null) {
            	PreferencesService aPrefService = (PreferencesService) fContext
    		    	.getService( PreferencesService.class.getName() );
            	aPrefService.renamePreferences( getAccountPreferences (pOldMDN).getName(), getAccountPreferences (pNewMDN).getName() );
            	aPrefService.renamePreferences( "lsscontacts_" + pOldMDN , "lsscontacts_" + pNewMDN );
            	aPrefService.renamePreferences( "anchorcontacts_" + pOldMDN , "anchorcontacts_" + pNewMDN );
            }
        }	    
	}

	private void updateSettingsTable(Event pEvent) {
    	Context aContext = (Context)fContext.getService( Context.class.getName() );
    	
    	ContentResolver aCR = aContext.getContentResolver();
    	ContentValues contentValues = new ContentValues ();
    	// Only the first key of updateSettingsProps is used, and Hashtable key order is
    	// unspecified. A missing table throws NullPointerException, and an empty one throws
    	// NoSuchElementException.
    	Hashtable<String, Object> tData = (Hashtable<String, Object>)pEvent.getProperty("updateSettingsProps");
    	
    	Enumeration<String> tKeys = tData.keys();    	
        String dataclassName   = tKeys.nextElement();
        Object dataclassValue  = tData.get(dataclassName);
        
        // The key names both the setting row and the ContentValues column; the value is stored in
        // its toString form, so Boolean true becomes "true".
        contentValues.put(dataclassName, dataclassValue.toString());
        
    	Settings.SettingsTable.updateSettingByName(aCR, dataclassName, contentValues);
	}
	
	private void updateSettingsPofileTable(Event pEvent) {
    	Context aContext = (Context)fContext.getService( Context.class.getName() );
    	
    	ContentResolver aCR = aContext.getContentResolver();
    	Hashtable<String, Object> tData = (Hashtable<String, Object>)pEvent.getProperty("updateSettingsProps");
    	
    	Enumeration<String> tKeys = tData.keys();    	
        String dataclassName   = tKeys.nextElement();
        Object dataclassValue  = tData.get(dataclassName);
        
        // Follows the same single-key rule as updateSettingsTable, but writes through
        // createOrUpdateSetting instead of updateSettingByName.
        ContentProviderUtils.createOrUpdateSetting(aCR, dataclassName, dataclassValue.toString());
	}
    private boolean isURLSettingsExist ()
    {
        ContentResolver mContentResolver =
            ((Context)fContext.getService( Context.class.getName() ) ).getContentResolver();

        // All four names need non-null values, and the && chain stops querying at the first
        // missing one.
        return Settings.SettingsTable.getStringSetting( mContentResolver, "am.url" ) != null &&
         Settings.SettingsTable.getStringSetting( mContentResolver, "sync.url" ) != null &&
         Settings.SettingsTable.getStringSetting( mContentResolver, "config.url" ) != null &&
         Settings.SettingsTable.getStringSetting( mContentResolver, "sync.log.enabled" ) != null;
    }

    private void readContentResolverUrls( String pAccountName, Event pEvent ) {

        ContentResolver mContentResolver =
            ((Context)fContext.getService( Context.class.getName() ) ).getContentResolver();

        boolean mUrlWasChanged = false;
        // Only rows flagged as modified are returned; four known names are copied into their
        // matching preference keys.
        Cursor aSettingsTableCursor = Settings.SettingsTable.getModifiedSettingsCursor(mContentResolver);
        if(aSettingsTableCursor != null){
          while(aSettingsTableCursor.moveToNext()){
	            int aColumnIndex = aSettingsTableCursor.getColumnIndex("name");
	            String aColumnName = aSettingsTableCursor.getString(aColumnIndex);
	            aColumnIndex = aSettingsTableCursor.getColumnIndex("value");
	            String aColumnValue  = aSettingsTableCursor.getString(aColumnIndex);
	            // A row with a null value is not mapped, but it still counts as a change below.
	            if (aColumnValue != null) {
		            if("sync.url".equals(aColumnName)) {
		            	log.logDebug(LOG_TAG, "AndroidUpdateSettingsHandler|VAR: SM_CONNECTION_URL propertyValue is %s", aColumnValue);
		            	fPreferences.putString("sm_connection_url", aColumnValue);
	            		mUrlWasChanged=true;
	            	} else if("wsg.url".equals(aColumnName)) {
	            		log.logDebug(LOG_TAG, "AndroidUpdateSettingsHandler|VAR: WSG_CONNECTION_URL propertyValue is %s", aColumnValue);
	            		fPreferences.putString("wsg_connection_url", aColumnValue);
	            		mUrlWasChanged=true;
	            	} else if( "config.url".equals(aColumnName)) {
	            		log.logDebug(LOG_TAG, "AndroidUpdateSettingsHandler|VAR: CONFIG_CONNECTION_URL propertyValue is %s ", aColumnValue);
	            		fPreferences.putString("config_connection_url", aColumnValue);
	            		mUrlWasChanged=true;
	            	} else if ("sync.log.enabled".equals(aColumnName)) {
	            		log.logDebug(LOG_TAG, "AndroidUpdateSettingsHandler|VAR: DEBUG_ENABLED propertyValue is %s", aColumnValue);
	            		// parseBoolean gives true only for "true" in any letter case, and false
	            		// for anything else, including unexpected text.
	            		fPreferences.putBoolean("log_enabled", Boolean.parseBoolean(aColumnValue));
	            	}
	            }
	            // any modified setting triggers the store
	            mUrlWasChanged=true;
	          }
           aSettingsTableCursor.close();
          }

        // Every row sets the flag, so a store is requested whenever the cursor had at least one
        // row, even for names that are not mapped above.
        if ( mUrlWasChanged ) {

            // The dirty flags are cleared before the store event is sent, so a later notification
            // sees only newer edits.
            Settings.SettingsTable.resetModifiedSettingsDirtyFlag( mContentResolver );

            Hashtable<String, Object> mData = new Hashtable<String, Object>();
            if ( pAccountName != null ) {
                mData.put( "accountName", pAccountName );
            }
            // updateURL is forwarded as true whenever the incoming event has any non-null value
            // for it.
            if (pEvent.getProperty("updateURL") != null) {
                mData.put("updateURL", true);
            }
            fContext.sendEvent( new Event( "sp/action/sessionManagement/store",
                                   null,
                                   mData,
                                   pEvent.getOrigin() ) );
        }
    }

    /**
     * The reverse of the read mapping: each preference that exists is copied to its table name,
     * and an absent preference leaves its table row unchanged.
     */
    private void writeContentResolverUrls() {

        ContentResolver mContentResolver =
            ((Context)fContext.getService( Context.class.getName() ) ).getContentResolver();
        //put SM url
    	if(fPreferences.contains( "sm_connection_url" )){	
	        ContentProviderUtils.createOrUpdateSetting( mContentResolver,
	                                                    "sync.url",
	                                                    fPreferences.getString( "sm_connection_url", (String)null ) );
    	}
    	//put log enabled flag
    	if(fPreferences.contains( "log_enabled" )) {
	        ContentProviderUtils.createOrUpdateSetting( mContentResolver,
	                                                    "sync.log.enabled",
	                                                    String.valueOf(fPreferences.getBoolean( "log_enabled", false )));
	        
    	}
    	//put config url
    	if(fPreferences.contains( "config_connection_url" )) {				
	        ContentProviderUtils.createOrUpdateSetting( mContentResolver,
	                                                    "config.url",
	                                                    fPreferences.getString( "config_connection_url", (String)null ) );
    	}
    	//put wsg url
    	if(fPreferences.contains( "wsg_connection_url" )){
	        ContentProviderUtils.createOrUpdateSetting( mContentResolver,
	                                                    "wsg.url",
	                                                    fPreferences.getString( "wsg_connection_url", (String)null ) );	      
    	}
    }

    private void updateMappingsTable( Event pEvent ) {
	  String mAccountName = (String)pEvent.getProperty( "accountName" );
	  String phoneNumber = fPreferences.getString( "phoneNumber", (String)null );
	  if(phoneNumber != null) {

	      ContentResolver aContentResolver =
	          ((Context)fContext.getService( Context.class.getName() ) ).getContentResolver();
	      Uri mUri = Settings.MappingsTable.CONTENT_URI;
	      
	      String[] projection = null;
	      Cursor aCursor = null;
	      String mUserName = null;
	      
	      projection = new String[] {
				"f1_user_name"
	      		};
	      
	      // Finds the mapping row whose mdn_number is the old account name, then rewrites
	      // mdn_number for rows with that f1_user_name. For example, user u1 with 111, account 111
	      // and phone 222 ends up as u1 with 222.
	      aCursor = aContentResolver.query(mUri, 
	              projection, "mdn_number=?", 
	              new String[]{mAccountName}, null );
	
	      // No matching row means no update, and only the first match's user name is used.
	      if ( aCursor != null && aCursor.getCount() != 0 ) {
	          
	          aCursor.moveToFirst();
	          mUserName = aCursor.getString(0);
	          
	          ContentValues mContentValues = new ContentValues(); 
	          mContentValues.put( "mdn_number", phoneNumber );
	             
	          aContentResolver.update( mUri, mContentValues, 
	                  "f1_user_name=?",
	                  new String[] { mUserName } );
	      }
	      if ( aCursor != null )
	          aCursor.close();
        }
      }
    
    private void updateContentResolverUrls( Event pEvent ) {

        ContentResolver mContentResolver =
            ((Context)fContext.getService( Context.class.getName() ) ).getContentResolver();
        //put SM url
        if(pEvent.getProperty("sm_connection_url") != null) {	
	        // Each URL or flag is written only when the event carries it, so applyUrlChanges can
	        // change one value without touching the others.
	        ContentProviderUtils.createOrUpdateSetting( mContentResolver,
	                                                    "sync.url",
	                                                    pEvent.getProperty("sm_connection_url"));
        }
    	//put log enabled flag
	  if(pEvent.getProperty("log_enabled") != null) {				
	      ContentProviderUtils.createOrUpdateSetting( mContentResolver,
	                                                  "sync.log.enabled",
	                                                  pEvent.getProperty("log_enabled"));
	      
	  }
    	//put config url
	  if(pEvent.getProperty("config_connection_url") != null) {	
	      ContentProviderUtils.createOrUpdateSetting( mContentResolver,
	                                                  "config.url",
	                                                  pEvent.getProperty("config_connection_url"));
	  }
    	//put wsg url
	      if(pEvent.getProperty("wsg_connection_url") != null ) {	
	      ContentProviderUtils.createOrUpdateSetting( mContentResolver,
	                                                  "wsg.url",
	                                                  pEvent.getProperty("wsg_connection_url"));	      
	      }
    }
}
