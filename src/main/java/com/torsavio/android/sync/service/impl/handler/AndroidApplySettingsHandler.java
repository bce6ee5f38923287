/*
 * Prepares and finalises the applyDataclassSettings action in two stages, chosen by the stage of
 * the service reference. In the pre-apply stage it resolves the account name. If getAccounts does
 * not list that name, it looks the name up as a preferences key, and the value found there becomes
 * the account. It then replaces the event properties with just the contacts sync schedule. In the
 * post-apply stage it resets the contacts dataclass dirty flag, and other topics or stages pass
 * through untouched.
 */
package com.torsavio.android.sync.service.impl.handler;

import android.content.ContentResolver;
import android.content.Context;

import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.handler.AbstractHandler;
import com.torsavio.android.sync.provider.Dataclasses;
import com.torsavio.android.sync.rpc.ErrorCodes;
import com.torsavio.android.sync.utils.ContentProviderUtils;
import com.torsavio.android.wsg.Params;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

import java.util.Hashtable;
import java.util.Vector;

public class AndroidApplySettingsHandler
extends AbstractHandler implements Params
{
    /**
     * Stage identifiers are built from the class name, so a registration must use these exact
     * strings, for example a name ending in /pre_apply.
     */
    public static final String STAGE_PRE_APPLY = AndroidApplySettingsHandler.class.getName() + "/pre_apply";
    public static final String STAGE_POST_APPLY = AndroidApplySettingsHandler.class.getName() + "/post_apply";

    public AndroidApplySettingsHandler() {
        super( "sp/action/dataclassSettings/complete" );
    }

    @Override
    public void handleEventInternal( Event pEvent, ServiceReference pReference )
    throws SyncplatformServiceException {

        if ( STAGE_PRE_APPLY.equals( pReference.getStage() ) ) {

            // Apply the changes to the Android
            //
            if ( "sp/action/applyDataclassSettings".equals( pEvent.getTopic() ) ) {

                ContentResolver mContentResolver = getAndroidContext().getContentResolver();
                String mAccountName = (String)pEvent.getProperty( "accountName" );
                // The result is read straight after sendEvent, which relies on getAccounts having
                // filled it before sendEvent returns; the original origin is passed on.
                Event tGetAccountsEvent = new Event("sp/action/getAccounts", null, null, pEvent.getOrigin());
                fContext.sendEvent(tGetAccountsEvent);
                Vector mAccountList = (Vector)tGetAccountsEvent.getResult().getProperty("getAccountResult");
                boolean mFound = false;
                if (mAccountList != null) {
                    for (int i=0; i < mAccountList.size(); i++) {
			            // Each listed element is compared with equals, so a null account name
			            // never matches and falls through to the preference lookup.
			            if (mAccountList.elementAt(i).equals(mAccountName)) {
			                mFound = true;
			                break;
			            }
			        }
                }
			    if(!mFound) {
			    	// An unlisted name is treated as a preference key whose value is the real
			    	// account name; no stored value aborts with error 1.
			    	mAccountName = fPreferences.getString(mAccountName, (String)null);
			    	if ( mAccountName == null ) {
			    		
			    		throw new SyncplatformServiceException( 1 );
				    }
			    	// The resolved name replaces accountName in the event's own properties, so
			    	// later handlers see the mapped account.
			    	Hashtable<String, Object> mData = pEvent.getProperties();
			    	if (mData != null) {
			    		if(mData.containsKey("accountName")) {
			    			mData.remove("accountName");
			    		}
			    		mData.put("accountName", mAccountName);
			    		pEvent.setProperties( mData );
			    	}
			    } 
				
                // Settings are looked up for the contacts dataclass of the resolved account, and a
                // missing row or a missing schedule rule aborts with UNKNOWN_ERROR.
                Dataclasses.DataclassSettings mDataclassSettings = Dataclasses.DataclassSettings.getByDataclassName(mAccountName,
                                                                                                  mContentResolver,
                                                                                                  "contacts");
                if((mDataclassSettings == null) || (mDataclassSettings.getSyncScheduleRule() == null))
                	throw new SyncplatformServiceException( ErrorCodes.UNKNOWN_ERROR, "dataclass contacts settings missing " );

                // The event properties are replaced as a whole by a table holding only
                // sync.schedule, so accountName and every other input property are gone after this
                // stage.
                Hashtable<String, Object> mData = new Hashtable<String, Object>();
                mData.put( "sync.schedule", mDataclassSettings.getSyncScheduleRule());

                pEvent.setProperties( mData );
            }

        } else if ( STAGE_POST_APPLY.equals( pReference.getStage() ) ) {

            if ( "sp/action/applyDataclassSettings".equals( pEvent.getTopic() ) ) {

                // Runs after the settings have been applied, marking the contacts settings as no
                // longer modified.
                ContentProviderUtils.resetDataclassDirtyFlag(
                    getAndroidContext().getContentResolver(), "contacts" );

            }
        }
    }

    /**
     * The context is fetched from the bundle context on every call instead of being cached.
     */
    private Context getAndroidContext() {
        return (Context)fContext.getService( Context.class.getName() );
    }
}
