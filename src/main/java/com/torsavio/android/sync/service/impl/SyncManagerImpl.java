/*
 * Exposes the sync service's remote interface: each do* request method wraps a topic name, the
 * caller's parameter map and a queue name into a SyncOperation, and event handlers subscribed to
 * those topics do the work. The constructor first builds the whole platform. It loads the service
 * framework by class name, registers core services and dozens of topic handlers with their
 * priorities, and starts the framework. It then copies a stored token into shared preferences.
 * When the framework reports that it has started, an init event is posted. Incoming events go
 * through processEvent, which checks SMS and network broadcasts against progress flags in
 * preferences before starting an operation with this object as its observer. getQueueName picks
 * queue names per account, with fixed queues for sync, update checks, cloud contact reads and one
 * UI request.
 */
package com.torsavio.android.sync.service.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.torsavio.android.AccountsSession;
import com.torsavio.android.Session;
import com.torsavio.android.alarm.AlarmManager;
import com.torsavio.android.alarm.AndroidAlarmManager;
import com.torsavio.android.am.AmService;
import com.torsavio.android.contactSync.SyncManager;
import com.torsavio.android.dsp.log.Log;
import com.torsavio.android.dsp.log.LogImpl;
import com.torsavio.android.dsp.service.prefs.AndroidPreferencesService;
import com.torsavio.android.dsp.sysinfo.AndroidAssetsSystemInfo;
import com.torsavio.android.dsp.sysinfo.AndroidSystemInfo;
import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.handler.ConfigHandler;
import com.torsavio.android.handler.ContactHistoryHandler;
import com.torsavio.android.handler.ContactsCloudHandler;
import com.torsavio.android.handler.DataclassStatisticsHandler;
import com.torsavio.android.handler.DedupeHandler;
import com.torsavio.android.handler.InitHandler;
import com.torsavio.android.handler.NotificationHandler;
import com.torsavio.android.handler.RetryHandler;
import com.torsavio.android.handler.SessionHandler;
import com.torsavio.android.handler.SyncHandler;
import com.torsavio.android.handler.UpdateInstalledHandler;
import com.torsavio.android.handler.UpdatesCheckHandler;
import com.torsavio.android.handler.VerificationHandler;
import com.torsavio.android.handler.WSGAttributesHandler;
import com.torsavio.android.handler.WsgCreateTokenHandler;
import com.torsavio.android.handler.WsgEndPointDetailsHandler;
import com.torsavio.android.handler.WsgGoogleEndpointHandler;
import com.torsavio.android.handler.WsgRemoveAccountAssociationHandler;
import com.torsavio.android.handler.provisioning.WsgProvisionHandler;
import com.torsavio.android.sync.glue.configurator.ConfigurationService;
import com.torsavio.android.sync.glue.dao.AndroidDAO;
import com.torsavio.android.sync.glue.dao.AndroidDBMapping;
import com.torsavio.android.sync.glue.dao.AndroidDBPullParserMapping;
import com.torsavio.android.sync.glue.dao2x.ContactGroup2DAOImpl;
import com.torsavio.android.sync.glue.dao2x.Contacts2DAOImpl;
import com.torsavio.android.sync.glue.dao2x.MappingProcessor2;
import com.torsavio.android.sync.glue.database.AndroidDatabase;
import com.torsavio.android.sync.glue.database.AndroidDatabaseFactory;
import com.torsavio.android.sync.glue.database.DatabaseFactoryService;
import com.torsavio.android.sync.glue.settings.SettingsStorageService;
import com.torsavio.android.sync.glue.sync.SyncService;
import com.torsavio.android.sync.glue.sync.SyncXMLHandler;
import com.torsavio.android.sync.glue.transport.AndroidHttpTransport;
import com.torsavio.android.sync.glue.transport.AndroidHttpTransportDestructor;
import com.torsavio.android.sync.provider.Dataclasses;
import com.torsavio.android.sync.provider.Settings;
import com.torsavio.android.sync.rpc.IOperation;
import com.torsavio.android.sync.rpc.IOperationObserver;
import com.torsavio.android.sync.rpc.ISyncManager;
import com.torsavio.android.sync.rpc.ISyncManager$Stub;
import com.torsavio.android.sync.rpc.ISyncProgressListener;
import com.torsavio.android.sync.service.impl.handler.AccountMDNHandler;
import com.torsavio.android.sync.service.impl.handler.AndroidApplySettingsHandler;
import com.torsavio.android.sync.service.impl.handler.AndroidEventPropertyHandler;
import com.torsavio.android.sync.service.impl.handler.AndroidNetworkNotificationHandler;
import com.torsavio.android.sync.service.impl.handler.AndroidSyncRequestHandler;
import com.torsavio.android.sync.service.impl.handler.AndroidUpdateSettingsHandler;
import com.torsavio.android.sync.service.impl.handler.ApplySettingsHandler;
import com.torsavio.android.sync.service.impl.handler.DataBaseInfoHandler;
import com.torsavio.android.sync.service.impl.handler.DataMigrator;
import com.torsavio.android.sync.service.impl.handler.PostConfigHandler;
import com.torsavio.android.sync.service.impl.handler.PostDataclassStaticsticsHandler;
import com.torsavio.android.sync.service.impl.handler.PostSyncHandler;
import com.torsavio.android.sync.service.impl.handler.RILTokenHandler;
import com.torsavio.android.sync.service.impl.handler.RestoreSyncStoreHandler;
import com.torsavio.android.sync.service.impl.handler.TokenHandler;
import com.torsavio.android.sync.service.impl.handler.UpdateServiceHandler;
import com.torsavio.android.sync.service.impl.handler.ValidateMDNHandler;
import com.torsavio.android.sync.service.impl.handler.ValidateProfileMDNHandler;
import com.torsavio.android.sync.service.impl.handler.WsgPostProvisionHandler;
import com.torsavio.android.wsg.Params;
import com.torsavio.android.wsg.WsgService;
import com.torsavio.android.wsg.XMLHandler;
import com.torsavio.android.xml.handler.SyncResponseParser;
import com.torsavio.android.xml.handler.XMLHandlerImpl;
import com.torsavio.dsp.framework.Bundle;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.framework.BundleListener;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.framework.SystemBundle;
import com.torsavio.dsp.framework.impl.EventAdminImpl;
import com.torsavio.dsp.framework.impl.LogServiceImpl;
import com.torsavio.dsp.framework.impl.ThreadPoolExecutor;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.dsp.service.event.EventAdmin;
import com.torsavio.dsp.service.event.EventHandler;
import com.torsavio.dsp.service.executor.ExecutorService;
import com.torsavio.dsp.service.log.LogService;
import com.torsavio.dsp.service.prefs.Preferences;
import com.torsavio.dsp.service.prefs.PreferencesService;
import com.torsavio.dsp.service.systeminfo.SystemInfo;
import com.torsavio.syncml.sdk.configurator.Configuration;
import com.torsavio.syncml.sdk.configurator.DeviceInformation;
import com.torsavio.syncml.sdk.database.Database;
import com.torsavio.syncml.sdk.database.DatabaseFactory;
import com.torsavio.syncml.sdk.datacodecs.ContentCodec;
import com.torsavio.syncml.sdk.datacodecs.versit.VersitCodecContactGroup;
import com.torsavio.syncml.sdk.datacodecs.versit.VersitCodecContacts;
import com.torsavio.syncml.sdk.settingsstorage.SettingsStorage;
import com.torsavio.syncml.sdk.transport.Transport;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Facade object of the synchronization service.
 * Requests are handed to the sync platform as enqueued operations.
 */
public class SyncManagerImpl extends ISyncManager$Stub implements IOperationObserver, Params, BundleListener {
	
	private static final String LOG_TAG = SyncManagerImpl.class.getSimpleName();
	/**
	 * Asset file name that initDeviceServices hands to the DB mapping service as its
	 * xmlMappingFile property.
	 */
	public static final String ANDROID_DATABASE_MAPPING_XML_ASSETS_FILE = "dbMapping.xml";	
	/**
	 * Queue that getQueueName returns when the parameters name no account.
	 */
	public static final String GENERAL_QUEUE_NAME = "GeneralQueue";
	/**
	 * Used only by doGetCloudContacts, so cloud contact reads share one queue whatever account
	 * they name.
	 */
	public static final String WSG_GET_CONTACT_SPECIFIC_QUEUE = "WsgGetContactSpecificQueue";
	/**
	 * Shared by doSynchronize and doCheckUpdates, which pass it regardless of any accountName in
	 * their map.
	 */
	public static final String SYNC_SPECIFIC_QUEUE = "SyncSpecificQueue";
	/**
	 * Prefix getQueueName puts before the account name, e.g. account acct1 gives
	 * specificQueue_acct1.
	 */
	public static final String SPECIFIC_QUEUE_PREFIX = "specificQueue_";
	/**
	 * Fixed queue for sp/broadcast/hux/getUI events in processEvent; no account name is appended
	 * to it.
	 */
	private static final String SPECIFIC_GET_HUX_UI_QUEUE_PREFIX = "specificHuxGetUiQueue";
	/**
	 * Framework instance created in initDeviceServices; every getContext call and stopManager go
	 * through it, so it must be set before any other method runs.
	 */
	private SystemBundle fSystem;
	/**
	 * Filled from LogImpl.getInstance at the end of the constructor and null until then.
	 */
	protected Log log;
	/**
	 * Marker that initialTabletProps inserts into the stored device model and also searches for.
	 */
	private static final String DEVICE_TABLET_PLATFORM_PREFIX = ".tablet.";
	
	/**
	 * The constructor gets a context to be passed to all the Android system services
	 * @param context
	 * @throws SyncplatformServiceException
	 * @throws IOException
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public SyncManagerImpl (Context context) 
	    throws SyncplatformServiceException, IOException, ClassNotFoundException, IllegalAccessException, InstantiationException 
	{

		// Must be assigned first, because getApplicationContext below and the Context service
		// registered in initDeviceServices both read this field.
		fApplicationContext = context;
		
		// Both provider classes receive the package name before the framework is built and
		// started.
		Settings.setContentURI(getApplicationContext().getPackageName());
		Dataclasses.setContentURI(getApplicationContext().getPackageName());
		
		// Builds and starts the framework; fSystem is null until this returns, and every later
		// step depends on it.
		initDeviceServices();

		// Runs after the framework has started, since it fetches AccountsSession from the bundle
		// context.
		copyTokenFromSessionToSharedPref(context);

		// get the logger
		fSystem.getBundleContext().getService(LogImpl.class.getName());
		// The log field is only filled here, after initDeviceServices and the token copy, neither
		// of which uses it.
		log = LogImpl.getInstance();
				
	}
	
	/**
	 * Copies the NAB token of the stored phone number's account from the session
	 * to the SharedPreferences, if the session holds one
	 * @param context
	 */
	private void copyTokenFromSessionToSharedPref(Context context){

		BundleContext bctx = fSystem.getBundleContext();
		// ch_prefs is the same file doCheckUpdates writes.
		SharedPreferences sp = context.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);

		// The empty default means that no phone number is stored, and nothing is copied.
		String mdn = sp.getString("phoneNumber", "");
		if(!TextUtils.isEmpty(mdn)){
			// Account preferences are looked up by the stored number through the AccountsSession
			// service registered in initDeviceServices.
			AccountsSession as = (AccountsSession) bctx.getService(AccountsSession.class.getName());
			Preferences pref = as.getAccountPreferences(bctx, mdn);
			// The token is read under the key nabToken and written under a different key,
			// nab_token.
			String nabToken = pref.getString("nabToken", "");
			if(!TextUtils.isEmpty(nabToken)){
				// commit writes synchronously, so the value is stored before the constructor
				// continues.
				sp.edit().putString("nab_token", nabToken).commit();
			}
		}
	}

	/**
	 * Set once by the constructor and registered as the Context service, so processEvent and the
	 * handlers reach it through the bundle context.
	 */
	private Context fApplicationContext;
	
	/**
	 * Registers the core device services and the event handlers in the system bundle and starts it.
	 */
	@SuppressWarnings("unchecked")
	private void initDeviceServices() 
	    throws SyncplatformServiceException, IOException, ClassNotFoundException, IllegalAccessException, InstantiationException 
	{
		
		// Stays empty; every service below is registered by hand instead of through activators.
		Vector activators = new Vector();
		Hashtable config = new Hashtable();
		
		// set a non null activator list
		config.put("systembundle.activators", activators);
		// The framework class is loaded by name, which is where the ClassNotFound, IllegalAccess
		// and Instantiation exceptions of the signature come from.
		fSystem =  (SystemBundle)Class.forName("com.torsavio.dsp.framework.impl.Framework").newInstance();
		
		fSystem.init(config);
		
		BundleContext ctx = fSystem.getBundleContext();
		
		// expose the application context as a service
		ctx.registerServiceObject(Context.class.getName(), fApplicationContext);
		
		// The executor is registered under its service PID, with a pool size of 10 threads set as
		// a property.
		ServiceReference ref = ctx.registerServiceWithPid(ExecutorService.class.getName(), ThreadPoolExecutor.class.getName(), null, -1, ExecutorService.SERVICE_PID);
		ref.setProperty("numthreads", Integer.valueOf(10));
	
		ctx.registerService(EventAdmin.class.getName(), EventAdminImpl.class.getName());
		// The default logger level is Integer.MIN_VALUE passed as the string -2147483648, the
		// smallest int, so any int level compares at or above it.
		ref =  ctx.registerServiceWithScope(LogService.class.getName(), LogServiceImpl.class.getName(), null, 0);
		ref.setProperty("logger.name","default");
		ref.setProperty("logger.level",String.valueOf(Integer.MIN_VALUE));
		// LogImpl is registered under its own class name with top priority; the constructor later
		// asks for this service before it calls LogImpl.getInstance.
		ref =  ctx.registerServiceWithScope(LogImpl.class.getName(), LogImpl.class.getName(), null, 0);
		ref.setPriority(Integer.MAX_VALUE);

        ctx.registerService(PreferencesService.class.getName(), AndroidPreferencesService.class.getName());
        // SystemInfo gets four providers in this method: AndroidSystemInfo with no priority set,
        // AndroidAssetsSystemInfo at 1000, Session at Integer.MAX_VALUE and AccountsSession at -5.
        // How the framework ranks them decides which one a SystemInfo lookup returns.
        ctx.registerService(SystemInfo.class.getName(), AndroidSystemInfo.class.getName());
        ref = ctx.registerService(SystemInfo.class.getName(), AndroidAssetsSystemInfo.class.getName());
		ref.setPriority(1000);
		
		// Session and AccountsSession are each registered twice with scope 0, under their own name
		// and as SystemInfo; processEvent and several request methods look them up by their own
		// class name.
		ctx.registerServiceWithScope(Session.class.getName(), Session.class.getName(), null, 0);
		ref = ctx.registerServiceWithScope(SystemInfo.class.getName(), Session.class.getName(), null, 0);
		ref.setPriority(Integer.MAX_VALUE);
		
		ctx.registerServiceWithScope(AccountsSession.class.getName(), AccountsSession.class.getName(), null, 0);
		ref = ctx.registerServiceWithScope(SystemInfo.class.getName(), AccountsSession.class.getName(), null, 0);
		ref.setPriority(-5);
		
		// InitHandler is one of four handlers on sp/action/init, along with
		// AndroidUpdateSettingsHandler, VerificationHandler and AndroidNetworkNotificationHandler;
		// bundleEvent posts that topic once the framework starts.
		ref = ctx.registerService( EventHandler.class.getName(), InitHandler.class.getName());
		ref.setProperty("event.topics",new String[]{ "sp/action/init"});
		
		// DataMigrator and SessionHandler both take sp/action/sessionManagement/load; DataMigrator
		// gets Integer.MAX_VALUE priority there and SessionHandler gets none.
		ref = ctx.registerService( EventHandler.class.getName(), DataMigrator.class.getName());
		ref.setProperty("event.topics",new String[]{ "sp/action/sessionManagement/load" });
		ref.setPriority(Integer.MAX_VALUE);
		
		ref = ctx.registerService( EventHandler.class.getName(), SessionHandler.class.getName());
  		ref.setProperty("event.topics",new String[]{ "sp/action/sessionManagement/load","sp/action/sessionManagement/store"});
  		
		// initialize sync services
		ctx.registerServiceWithScope(Configuration.class.getName(), ConfigurationService.class.getName(), null, 0);
		// ConfigurationService backs both Configuration and DeviceInformation.
		ctx.registerServiceWithScope(DeviceInformation.class.getName(), ConfigurationService.class.getName(), null, 0);
		ctx.registerService(SettingsStorage.class.getName(), SettingsStorageService.class.getName());
		ctx.registerService(DatabaseFactory.class.getName(), DatabaseFactoryService.class.getName());
		// The contacts DAO is registered by PID, with a page size of 100 set as a property.
		ref=ctx.registerServiceWithPid(AndroidDAO.class.getName(), Contacts2DAOImpl.class.getName(), null, -1,AndroidDAO.ANDROID_CONTACTS_DAO_PID);
		ref.setProperty("pageSize", Integer.valueOf(100));
		ctx.registerService(ContentCodec.class.getName(), VersitCodecContacts.class.getName());
		
		// initialize the mapping between dao fields and database columns
		ref = 
		ctx.registerServiceWithPid(AndroidDBMapping.class.getName(), AndroidDBPullParserMapping.class.getName(),null, -1,AndroidDBMapping.PROPERTIES_PID);
		ref.setProperty("xmlMappingFile",ANDROID_DATABASE_MAPPING_XML_ASSETS_FILE);
		
		ctx.registerService(MappingProcessor2.class.getName(), MappingProcessor2.class.getName());
		
		// The Database service is tagged with source contacts, the same name that
		// getDataclassStatistics passes to the factory.
		ref =		ctx.registerService(Database.class.getName(), AndroidDatabaseFactory.class.getName());
		ref.setProperty("source","contacts");
		
		// The group DAO and the group codec are registered under their implementation class names
		// rather than an interface.
		ctx.registerServiceWithPid(ContactGroup2DAOImpl.class.getName(), ContactGroup2DAOImpl.class.getName(), null, -1,AndroidDAO.ANDROID_GROUPCONTACTS_DAO_PID);
		ctx.registerService(VersitCodecContactGroup.class.getName(), VersitCodecContactGroup.class.getName());
		
		// Create http transport 
		ctx.registerService(Transport.class.getName(), AndroidHttpTransport.class.getName());

		// the retry alarm that the sync and network handlers set
		ctx.registerService(AlarmManager.class.getName(), AndroidAlarmManager.class.getName());
		
		// AndroidHttpTransportDestructor takes sync, prov, checkAccount and applySettings with
		// event.handle.fail.events set, at priority -1000, the lowest given to any handler here.
		ref = ctx.registerService( EventHandler.class.getName(), AndroidHttpTransportDestructor.class.getName());
		ref.setProperty("event.topics",new String[]{ "sp/action/sync","sp/action/prov","sp/action/checkAccount","sp/action/applySettings"});
		ref.setProperty("event.handle.fail.events" ,Boolean.TRUE);
		
		ref.setPriority(-1000);	
		
		// other handlers
		ref = ctx.registerService( EventHandler.class.getName(), AndroidUpdateSettingsHandler.class.getName());
		// AndroidUpdateSettingsHandler covers eight topics, from init and reset to the settings
		// table and URL changes, at priority -30.
		ref.setProperty("event.topics",new String[]{ "sp/action/init",
				"sp/action/reset","sp/action/updateSettingsMDN","sp/action/updateSettingsTable","sp/action/querySettingsTable","sp/action/applyTableSettingsChanges","sp/action/applyUrlChanges",
				"sp/action/updateSettingsProfileTable"});
		ref.setPriority(-30);
		
		// ApplySettingsHandler is the one sp/action/applySettings handler here with no priority
		// set; VerificationHandler, AndroidEventPropertyHandler and the transport destructor share
		// that topic.
		ref = ctx.registerService( EventHandler.class.getName(), ApplySettingsHandler.class.getName());
		ref.setProperty("event.topics",new String[]{"sp/action/applySettings"});
		
		// for apply settings sync store creation and clearing
		ref = ctx.registerServiceWithPid( EventHandler.class.getName(), AndroidApplySettingsHandler.class.getName(), null, 0, AndroidApplySettingsHandler.STAGE_PRE_APPLY);
		// The same AndroidApplySettingsHandler class is registered twice for
		// sp/action/applyDataclassSettings; the STAGE_PRE_APPLY and STAGE_POST_APPLY PIDs tell the
		// two apart, and they get priorities 10 and -10.
		ref.setProperty("event.topics",new String[]{"sp/action/applyDataclassSettings"});
		ref.setPriority(10);
		
		ref = ctx.registerServiceWithPid( EventHandler.class.getName(), AndroidApplySettingsHandler.class.getName(), null, 0, AndroidApplySettingsHandler.STAGE_POST_APPLY);
		ref.setProperty("event.topics",new String[]{"sp/action/applyDataclassSettings"});
		ref.setPriority(-10);
		
		// PostConfigHandler is one of five sp/action/reset handler classes, along with
		// AndroidUpdateSettingsHandler, VerificationHandler, ConfigHandler and
		// AndroidEventPropertyHandler.
		ref = ctx.registerService( EventHandler.class.getName(), PostConfigHandler.class.getName());
		ref.setProperty("event.topics",new String[]{ "sp/action/reset"});
		ref.setPriority(-10);

		// PostDataclassStaticsticsHandler and DataclassStatisticsHandler both take
		// sp/action/updateItemsCountDataclassStatistics, at -20 and -5, and both have
		// event.handle.fail.events set.
		ref = ctx.registerService( EventHandler.class.getName(), PostDataclassStaticsticsHandler.class.getName());
		ref.setProperty("event.topics",new String[] { "sp/action/updateItemsCountDataclassStatistics" });
		ref.setProperty("event.handle.fail.events" ,Boolean.TRUE);
		ref.setPriority(-20);
		
		// TokenHandler serves the topic doGetTokens creates; RILTokenHandler has its own topic,
		// which no request method here creates.
		ref = ctx.registerService( EventHandler.class.getName(), TokenHandler.class.getName());
		ref.setProperty("event.topics",new String[] { "sp/action/getTokens"});
		ref.setPriority(5);

		ref = ctx.registerService( EventHandler.class.getName(), RILTokenHandler.class.getName());
		ref.setProperty("event.topics",new String[] { "sp/action/reliance/getTokens" });

		// ContactsCloudHandler serves doGetCloudContacts and doUpdateCloudContacts, which use
		// different queues.
		ref = ctx.registerService( EventHandler.class.getName(), ContactsCloudHandler.class.getName());
		ref.setProperty("event.topics",new String[] { "sp/action/getCloudContacts","sp/action/updateCloudContacts" });

		// Registered by a fully qualified name string rather than a class literal, so a renamed or
		// moved class is not caught at compile time; the same holds for GroupFavoriteCloudHandler,
		// HuxHandler and ShareHandler.
		ref = ctx.registerService( EventHandler.class.getName(), "com.torsavio.android.handler.BuddyProfileHandler");
		ref.setProperty( "event.topics", new String[] { "sp/action/getBuddyPreference","sp/action/getProfile","sp/action/getBuddies",
				"sp/action/modifyBuddyPreference" ,"sp/action/modifyProfile","sp/action/modifyBuddies","sp/action/getProfileView","sp/action/modifyProfileView"});

		ref = ctx.registerService( EventHandler.class.getName(), "com.torsavio.android.handler.GroupFavoriteCloudHandler");
		// The topics match doGroupsAdd, doGroupsDelete, doGroupsAddContact, doGroupsDeleteContact,
		// doModifyCloudContact and doGetGroups.
		ref.setProperty( "event.topics", new String[] { "sp/action/groupsAdd","sp/action/groupsDelete","sp/action/groupsAddContact","sp/action/groupsDeleteContact","sp/action/modifyContact","sp/action/getGroups"});
	
		//am service
		ctx.registerServiceWithScope(AmService.class.getName(), AmService.class.getName(),null,0);
		// AmService, like SyncManager, WsgService and SyncService below, is registered once as a
		// service and again as an EventHandler for its own request and cancel topics.
		ref = ctx.registerServiceWithScope( EventHandler.class.getName(), AmService.class.getName(),null,0);
		ref.setProperty("event.topics",new String[]{AmService.REQUEST_EVENT,AmService.CANCEL_EVENT});

		// DataBaseInfoHandler answers sp/action/getAccounts, a topic no request method here
		// creates; processEvent can still forward it.
		ref = ctx.registerService( EventHandler.class.getName(), DataBaseInfoHandler.class.getName());
		ref.setProperty("event.topics",new String[]{"sp/action/getAccounts" });
		ref.setPriority(100);
		
		// VerificationHandler spans eight topics at priority 100, among them init, reset, cancel
		// and applySettings.
		ref = ctx.registerService( EventHandler.class.getName(), VerificationHandler.class.getName());
		ref.setProperty("event.topics",new String[]{"sp/action/verify" ,"sp/action/applySettings" 
				,"sp/action/updateOperation" ,"sp/action/reset"
				,"sp/action/cancel","sp/action/init" ,"sp/action/modifyDeviceNumber","sp/action/updateAccountSettings" });
		ref.setPriority(100);
		
		// sp/action/cancel reaches six handler classes: ConfigHandler, VerificationHandler,
		// SyncHandler, WsgProvisionHandler, UpdatesCheckHandler and WsgGoogleEndpointHandler.
		ref = ctx.registerService( EventHandler.class.getName(), ConfigHandler.class.getName());
		ref.setProperty("event.topics",new String[]{ "sp/action/reset","sp/action/cancel"});

		// SyncHandler has no priority set; the other sp/action/sync subscribers are given 1000,
		// 50, 45, 40, 5, -5, -10, -40, -50 and -1000.
		ref = ctx.registerService( EventHandler.class.getName(), SyncHandler.class.getName());
		
		ref.setProperty( "event.topics", new String[] { "sp/action/sync","sp/action/cancel"});

		// SyncManager init
		ctx.registerServiceWithScope(SyncManager.class.getName(), SyncManager.class.getName(), null, 0);
		ref = ctx.registerServiceWithScope(EventHandler.class.getName(), SyncManager.class.getName(), null, 0);
		ref.setProperty("event.topics", new String[] { SyncManager.REQUEST_ACTION,SyncManager.CANCEL_ACTION });

		// PostSyncHandler gets a pre-sync instance at 5 and a post-sync instance at -10, and only
		// the post instance has event.handle.fail.events; RetryHandler below follows the same
		// pattern at 40 and -40.
		ref = ctx.registerServiceWithPid( EventHandler.class.getName(), PostSyncHandler.class.getName(), null, 0, PostSyncHandler.STAGE_PRE_SYNC);
		ref.setProperty( "event.topics", new String[] { "sp/action/sync" });
		ref.setPriority(5);
		
		ref = ctx.registerServiceWithPid( EventHandler.class.getName(), PostSyncHandler.class.getName(), null, 0, PostSyncHandler.STAGE_POST_SYNC);
		ref.setProperty( "event.topics", new String[] { "sp/action/sync" });
		ref.setProperty("event.handle.fail.events", Boolean.TRUE);
		ref.setPriority(-10);

		ref = ctx.registerService( EventHandler.class.getName(), DataclassStatisticsHandler.class.getName());
		ref.setProperty( "event.topics", new String[] { "sp/action/sync", "sp/action/updateItemsCountDataclassStatistics" });
		ref.setProperty("event.handle.fail.events", Boolean.TRUE);
		ref.setPriority(-5);

		// No request method here creates sp/action/clientSync; processEvent can forward it.
		ref = ctx.registerService( EventHandler.class.getName(), AndroidSyncRequestHandler.class.getName());
		ref.setProperty("event.topics",new String[]{ "sp/action/clientSync"});

		// Register the NotificationHandler object for 'sp/broadcast/sms' and 'sp/action/sync' topic
		ref = ctx.registerService( EventHandler.class.getName(), NotificationHandler.class.getName());
		// NotificationHandler takes the SMS broadcast that processEvent gates with the
		// smsEventInProgress flag, and also sp/action/sync.
		ref.setProperty( "event.topics", new String[] { "sp/broadcast/sms", "sp/action/sync" });
		ref.setPriority(45);

		// Register the retry handlers around synchronization
		ref = ctx.registerServiceWithPid( EventHandler.class.getName(), RetryHandler.class.getName(), null, 0, RetryHandler.STAGE_PRE_SYNC);
		ref.setProperty( "event.topics", new String[] { "sp/action/sync" });
		ref.setPriority(40);
		ref = ctx.registerServiceWithPid(EventHandler.class.getName(), RetryHandler.class.getName(), null, 0, RetryHandler.STAGE_POST_SYNC);
		ref.setProperty("event.topics", new String[] { "sp/action/sync" });
		ref.setProperty("event.handle.fail.events", Boolean.TRUE);
		ref.setPriority(-40);

		// Register handler to restore the sync store
		ref = ctx.registerService( EventHandler.class.getName(), RestoreSyncStoreHandler.class.getName());
		ref.setProperty( "event.topics", new String[] { "sp/action/storeSyncSchedule" });
		ref.setPriority(40);

		// Register the AndroidEventPropertyHandler object
		ref = ctx.registerService( EventHandler.class.getName(), AndroidEventPropertyHandler.class.getName());
		ref.setProperty( "event.topics", new String[] { "sp/action/applySettings","sp/action/accountSummary"
				,"sp/action/checkAccount","sp/action/prov","sp/action/reset"
				,"sp/action/sync","sp/action/updateOperation"});
		ref.setPriority(1000);
		
		// Register the network broadcast handler
		ref = ctx.registerService( EventHandler.class.getName(), AndroidNetworkNotificationHandler.class.getName());
		// The network handler also takes sp/broadcast/network, which rejectOperation drops unless
		// NeedRetry is true in the session preferences.
		ref.setProperty( "event.topics", new String[] { "sp/broadcast/network", "sp/action/sync", "sp/action/init"});
		ref.setPriority(-50);
		ref.setProperty( "event.handle.fail.events", Boolean.TRUE);

		ref = ctx.registerService( EventHandler.class.getName(), AndroidEventPropertyHandler.class.getName());
		ref.setProperty( "event.topics", new String[] { "sp/action/applySettings", "sp/action/prov", "sp/action/reset","sp/action/sync","sp/action/updateOperation" });
		ref.setPriority(1000);

		ctx.registerService(XMLHandler.class.getName(), XMLHandlerImpl.class.getName());
		ctx.registerService(SyncXMLHandler.class.getName(), SyncResponseParser.class.getName());
		// WsgProvisionHandler at 2000 and WsgPostProvisionHandler at -10 share wsgProvision,
		// wsg/updateEndpoints and accountSummary; only the first also takes wsg/updateAccount and
		// cancel.
		ref = ctx.registerService(EventHandler.class.getName(), WsgProvisionHandler.class.getName());
		ref.setProperty("event.topics", new String[] { 
				"sp/action/accountSummary"
				,"sp/action/wsgProvision"
				,"sp/action/wsg/updateAccount"
				,"sp/action/wsg/updateEndpoints"
				,"sp/action/cancel" });

		ref.setPriority(2000);

		ref = ctx.registerService(EventHandler.class.getName(), WsgPostProvisionHandler.class.getName());
		ref.setProperty("event.topics", new String[] { 
				"sp/action/wsgProvision"
				,"sp/action/wsg/updateEndpoints"
				,"sp/action/accountSummary" });
		ref.setPriority(-10);

		// UpdatesCheckHandler serves doCheckUpdates and also takes cancel, with
		// event.handle.fail.events set.
		ref = ctx.registerService( EventHandler.class.getName(), UpdatesCheckHandler.class.getName());
		ref.setProperty( "event.topics", new String[] { "sp/action/checkForUpdate","sp/action/cancel" });
		ref.setProperty("event.handle.fail.events", Boolean.TRUE);
		ref.setPriority(-50);
		
		// UpdateServiceHandler serves the topic doUpdateApp creates, which VerificationHandler and
		// AndroidEventPropertyHandler also subscribe to.
		ref = ctx.registerService( EventHandler.class.getName(), UpdateServiceHandler.class.getName());
		ref.setProperty( "event.topics", new String[] { "sp/action/updateOperation" });

		ref = ctx.registerService( EventHandler.class.getName(), UpdateInstalledHandler.class.getName());
		ref.setProperty( "event.topics", new String[] { "sp/action/sync" });
		ref.setPriority(50);

		// Register the WsgCreateTokenHandler object for 'createToken' topic
		ref = ctx.registerService(EventHandler.class.getName(), WsgCreateTokenHandler.class.getName() );
		// The createToken and removeAccountAssociation topics correspond to
		// doCreateAssociateAccountToken and doRemoveAccountAssociation.
		ref.setProperty( "event.topics", new String[] { "sp/action/createToken" });

		ref = ctx.registerService(EventHandler.class.getName(), WsgRemoveAccountAssociationHandler.class.getName() );
		ref.setProperty( "event.topics", new String[] { "sp/action/removeAccountAssociation" });

		// Register the WSGAttributesHandler object
		ref = ctx.registerService(EventHandler.class.getName(), WSGAttributesHandler.class.getName() );
		// The endpoint topics here include wsg/getEndpoints, the topic that both doGetEndpoints
		// and doGetLastSyncStatus create.
		ref.setProperty( "event.topics", new String[] {
				"sp/action/wsg/addEndpoints"
				,"sp/action/wsg/modifyEndpoints"
				,"sp/action/wsg/getEndpoints"
				});

		// Register the WsgService object
		ctx.registerServiceWithScope(WsgService.class.getName(), WsgService.class.getName(), null, 0);
		ref = ctx.registerServiceWithScope(EventHandler.class.getName(), WsgService.class.getName(), null, 0);
		ref.setProperty("event.topics", new String[] { WsgService.REQUEST_EVENT, WsgService.CANCEL_EVENT });

		// Register the SyncService object
		ctx.registerServiceWithScope(SyncService.class.getName(), SyncService.class.getName(), null, 0);
		ref = ctx.registerServiceWithScope(EventHandler.class.getName(), SyncService.class.getName(), null, 0);
		ref.setProperty("event.topics", new String[] { SyncService.SYNC_EVENT_TRANSACTIONS_REQUEST , SyncService.SYNC_EVENT_TRANSACTIONS_CANCEL });

		ref = ctx.registerService( EventHandler.class.getName(), DedupeHandler.class.getName());
		ref.setProperty( "event.topics", new String[] { "sp/action/dedupe" });

		// contacts history
		ref = ctx.registerService( EventHandler.class.getName(), ContactHistoryHandler.class.getName());
		// ContactHistoryHandler backs doPrepareRollback through snapshot and doApplyRollback
		// through rollback.
		ref.setProperty( "event.topics", new String[] { "sp/action/rollback","sp/action/snapshot" });
		ref.setPriority(2000);
		
		// The getUI topic of this handler is the one processEvent routes to its own fixed queue.
		ref = ctx.registerService( EventHandler.class.getName(), "com.torsavio.android.sync.service.impl.handler.HuxHandler");
		ref.setProperty( "event.topics", new String[] { "sp/broadcast/hux/start","sp/broadcast/hux/getUI","sp/broadcast/hux/sendObjects","sp/broadcast/hux/end" });
		ref.setPriority(5);
		
		ref = ctx.registerService( EventHandler.class.getName(), ValidateMDNHandler.class.getName());
		ref.setProperty( "event.topics", new String[] { "sp/action/validateMDN" });

		ref = ctx.registerService( EventHandler.class.getName(), ValidateProfileMDNHandler.class.getName());
		ref.setProperty( "event.topics", new String[] { "sp/action/validateProfileMDN" });

		// WsgGoogleEndpointHandler covers doGetGoogleEndpoint, doDeleteGoogleEndpoint and
		// doGetAlerts, plus cancel and the server-supported endpoints topic.
		ref = ctx.registerService( EventHandler.class.getName(), WsgGoogleEndpointHandler.class.getName());
		ref.setProperty( "event.topics", new String[] { "sp/action/wsg/getGoogleEndpoints","sp/action/cancel",
				"sp/action/wsg/getServerSupportedEndpoints","sp/action/deleteGoogleEndpoint","sp/action/getalerts" });
		ref.setPriority(2000);

		// ShareHandler serves doGetSharedContact and doDownloadShareContacts; the topic string
		// contactsDowload must match the one in the request method exactly.
		ref = ctx.registerService( EventHandler.class.getName(), "com.torsavio.android.handler.ShareHandler");
		ref.setProperty( "event.topics", new String[] { "sp/action/getSharedContact","sp/action/contactsDowload" });
		
		ref = ctx.registerService(EventHandler.class.getName(), AccountMDNHandler.class.getName());
		ref.setProperty("event.topics", new String[] { "sp/action/getAccountMDN" });

		ref = ctx.registerService(EventHandler.class.getName(), WsgEndPointDetailsHandler.class.getName());
		ref.setProperty("event.topics", new String[] { "sp/action/wsg/getEndpointsDetails","sp/action/wsg/deleteEndpoint" });

		// The listener is added before start so that bundleEvent can react to the start and post
		// sp/action/init.
		getContext().addBundleListener(this);
				
		// Starting last puts every handler registered above in place before the framework runs.
		fSystem.start();
		
		
	}
	/**
	 * Context used to pass services to the system bundle (notably the application context, used for synchronization)
	 * @return Context as described in the class description (notably the application context, used for synchronization)
	 */
	public Context getApplicationContext() {
		return fApplicationContext;
	}
	
	/**
	 * gets the bundle context so that system services can be reached 
	 */
	private BundleContext getContext() {
		// Valid only after initDeviceServices has created fSystem.
		return fSystem.getBundleContext();
	}
	
	/**
	 * Sets some settings values that can be used by changes in synchronizable dataclasses
	 * @param settings  a map with string keyed pairs containing the settings values
	 * @return the status of the operation for verification progress
	 */
	@Override
	public IOperation doApplySettings(Map settings) {

		// Like most request methods below, this builds a SyncOperation from the topic, the
		// caller's map and a queue name and returns it without calling start; processEvent is the
		// only place in this class that starts one.
		return new SyncOperation( getContext(), "sp/action/applySettings", settings,getQueueName(settings));
	}

	/**
	 * Prepares a rollback operation: calculates a snapshot of the current state of the database; call it before applying changes and syncing.
	 * @param settings a map with the parameter for the operation
	 * @return the status of the operation for verification progress
	 */
	@Override
	public IOperation doPrepareRollback(Map settings) {

		// The account queue from getQueueName is used, so snapshot and rollback for one account
		// share a queue name.
		return new SyncOperation( getContext(), "sp/action/snapshot", settings,getQueueName(settings));
	}

	/**
	 * Restores the database to the state of the prepared snapshot; call it after prepareRollback()
	 * @param settings a map with the parameter for the operation
	 * @return the status of the operation for verification progress
	 */
	@Override
	public IOperation doApplyRollback(Map settings) {

		return new SyncOperation( getContext(), "sp/action/rollback", settings,getQueueName(settings));
	}

	/**
	 * Looks for updates in the version of the Sync Service 
	 * @param params the parameters for the operation
	 * @return the status of the operation for verification progress
	 */  
	@Override
	public IOperation doCheckUpdates(Map params) {
		// Retrieve the customer property
		SharedPreferences sharedPreferences = fApplicationContext.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
		
		// The customer value is a framework property; when it is absent or empty, neither
		// preference store is touched.
		String customer = getContext().getProperty("customer");
		if (customer !=null && customer.length() > 0) {

			// Save it to preferences
			SharedPreferences.Editor edit = sharedPreferences.edit();
			// Written to ch_prefs with a synchronous commit.
			edit.putString("customer", customer);
			edit.commit();
			
			// Check if preferences exist in the session. If so also store it there
			Session session = (Session) getContext().getService( Session.class.getName() );
			// getPreferences may return null here, and then only ch_prefs receives the value.
			Preferences prefs = session.getPreferences();
			if (prefs != null) {
				prefs.putString("customer", customer);
			}
		}

		// Uses SYNC_SPECIFIC_QUEUE like doSynchronize, whatever accountName the map holds.
		return new SyncOperation( getContext(), "sp/action/checkForUpdate", params,SYNC_SPECIFIC_QUEUE);
	}

	@Override
	public IOperation doProvision(Map params) {
		log.logDebug(LOG_TAG, "doProvision()");
		Session session = (Session) getContext().getService( Session.class.getName() );
		session.getPreferences();
		return new SyncOperation( getContext(), "sp/action/wsgProvision", params, getQueueName(params));
	}
	
	/**
	 * reset App Data
	 * @param params the parameters for the operation
	 * @return the status of the operation for verification progress
	 */  
	@Override
	public IOperation doResetApp(Map params) {
		return new SyncOperation( getContext(), "sp/action/reset", params,getQueueName(params));
	}

	/**
	 * Requests a synchronization.
	 * @param param a map with the parameters for requesting the synchronization; may be null
	 * @param progressListener will be notified of each step of the synchronization process; may be null
	 * @return the status of the operation for verification progress
	 */
	@Override
	public IOperation doSynchronize(Map param, ISyncProgressListener progressListener) {
		// props refers to the caller's map, so the listener entry is added to that same map.
		Map props = param;
		if (progressListener != null) {
			if (props == null) {
				// A null map is replaced only when a listener has to be stored; with neither a map
				// nor a listener, null is passed on.
				props = new Hashtable();
			}
			// The listener is wrapped in ProgressListenerMapping before it goes into the map under
			// syncProgressListener.
			props.put("syncProgressListener", new ProgressListenerMapping(progressListener));
		}
		return new SyncOperation( getContext(), "sp/action/sync", props, SYNC_SPECIFIC_QUEUE);
	}


	/**
	 * Requests an update operation.
	 * @param settings a map with the parameter for the operation
	 * @return the status of the operation for verification progress
	 */
	public IOperation doUpdateApp(Map settings) {

		return new SyncOperation( getContext(), "sp/action/updateOperation", settings,getQueueName(settings));
	}

	
	/**
	 * Reads the dataclass statistics of the contacts database of an account
	 * @param detailed whether detailed statistics are requested
	 * @param account the account name
	 * @return the statistics, or null if the database could not be opened
	 */
	@Override
	public String[] getDataclassStatistics(boolean detailed, String account) { 
		String[] dcStatistics = null;
		// Get the statistics value
		Preferences prefs = ((Session) getContext().getService( Session.class.getName())).getPreferences();
		// Account resolution: a name equal to Google in any case is kept. On a non-tablet, any
		// other value, null included, becomes Backup Assistant. On a tablet, a null name becomes
		// the stored phoneNumber and a given name is kept. E.g. null on a phone gives Backup
		// Assistant, and google on a phone stays google.
		if (account == null || (!account.equalsIgnoreCase("Google"))) {
			// device_tablet_type is the flag that initialTabletProps sets in the session
			// preferences.
			boolean isTablet = prefs.getBoolean("device_tablet_type", false);
			if (isTablet == false) {
				account = "Backup Assistant";
			}
			else {
				if (account == null){
					// Gives the empty string when no phone number is stored.
					account = prefs.getString("phoneNumber", "");
				}
			}
		}
		// Get statistics
		DatabaseFactoryService factory = (DatabaseFactoryService) getContext().getService(DatabaseFactory.class.getName());
		AndroidDatabase db = null;
		try {
			// Any exception while opening the database makes the method return null.
			db = (AndroidDatabase) factory.getDatabase("contacts",
					account);
		} catch (Exception ex) {
			return dcStatistics;
		}

		// The statistics are read for the resolved account name, not the one the caller passed.
		dcStatistics = db.getDataclassStatistics(detailed, account);

		return dcStatistics;
	}

	@Override
	public IOperation doUpdateAccount(Map params) {
		return new SyncOperation( getContext(), "sp/action/wsg/updateAccount", params, getQueueName(params) );
	}

	/**
	 * retrieves an overall summary of the data synchronized for this account
	 * @return the status of the operation for verification progress
	 */
	@Override
	public IOperation doGetAccountSummary(Map params) {
		// The flag's value must be a Boolean; a true value rewrites the stored device model before
		// the operation is built.
		if (params != null && params.containsKey("device_tablet_type") && ((Boolean) params.get("device_tablet_type")).booleanValue())
		{
			initialTabletProps();
		}

		return new SyncOperation( getContext(), "sp/action/accountSummary",params, getQueueName(params));
	}
	
	/**
	 * Rewrites the stored device model by inserting the tablet marker after its second
	 * dot-separated part. A model that has fewer than three parts, or already holds the marker,
	 * stays as it is.
	 */
	void initialTabletProps()
	{
		Session session = (Session) getContext().getService( Session.class.getName() );
		Preferences prefs = session.getPreferences();
		// Also stores the tablet flag that getDataclassStatistics reads.
		prefs.putBoolean("device_tablet_type", true);
		String model = prefs.getString("syncplatform_device_model", "");	
		// The dot is escaped because split takes a regular expression; an empty model yields one
		// part and is left unchanged.
		String[] modelItem = model.split("\\.");
		// Example: "a.b.c" becomes "a.b.tablet.c". Parts after the third are dropped, so "a.b.c.d"
		// also becomes "a.b.tablet.c". A second call leaves "a.b.tablet.c" alone.
		if (modelItem.length > 2 && !model.contains(DEVICE_TABLET_PLATFORM_PREFIX))
			prefs.putString("syncplatform_device_model", modelItem[0] + "."+ modelItem[1] + DEVICE_TABLET_PLATFORM_PREFIX + modelItem[2]);
	}

	/**
	 * retrieves details of the last synchronization session
	 * @return the status of the operation for verification progress
	 */  
	@Override
	public IOperation doGetLastSyncStatus(Map params) {
		// Creates the same topic as doGetEndpoints, which WSGAttributesHandler subscribes to.
		return new SyncOperation( getContext(), "sp/action/wsg/getEndpoints", params,getQueueName(params) );
	}


	/**
	 * @return the status of the operation for verification progress
	 */  
	@Override
	public IOperation doGetEndpoints(Map params) {
		return new SyncOperation( getContext(), "sp/action/wsg/getEndpoints", params, getQueueName(params) );
	}
	
	@Override
	public IOperation doGetCloudContacts(Map params) {
		// Uses WSG_GET_CONTACT_SPECIFIC_QUEUE instead of the account queue, while
		// doUpdateCloudContacts uses getQueueName.
		return new SyncOperation( getContext(), "sp/action/getCloudContacts", params,WSG_GET_CONTACT_SPECIFIC_QUEUE );
	}

	@Override
	public IOperation doUpdateCloudContacts(Map params) {
		return new SyncOperation( getContext(), "sp/action/updateCloudContacts", params,getQueueName(params) );
	}

	@Override
	public IOperation doGetTokens(Map params) {
		// Same tablet check as in doGetAccountSummary, run before the token operation is built.
		if(params != null && params.containsKey("device_tablet_type") && ((Boolean)params.get("device_tablet_type")).booleanValue() )
		{
			initialTabletProps();
		}

		SyncOperation operation =   new SyncOperation( getContext(), "sp/action/getTokens", params, getQueueName(params) );

		return operation;
	}

	/**
	 * @return the status of the operation for verification progress
	 */  
	@Override
	public IOperation doGetBuddyPreference(Map params) {
		return new SyncOperation( getContext(), "sp/action/getBuddyPreference", params, getQueueName(params) );
	}
	
	@Override
	public IOperation doGetProfile(Map params) {
		return new SyncOperation( getContext(), "sp/action/getProfile", params, getQueueName(params) );
	}

	@Override
	public IOperation doGetBuddies(Map params) {
		return new SyncOperation( getContext(), "sp/action/getBuddies", params, getQueueName(params) );
	}

	@Override
	public IOperation doModifyBuddyPreference(Map params) {
		return new SyncOperation( getContext(), "sp/action/modifyBuddyPreference", params, getQueueName(params) );
	}

	@Override
	public IOperation doModifyProfile(Map params) {
		return new SyncOperation( getContext(), "sp/action/modifyProfile", params, getQueueName(params) );
	}

	@Override
	public IOperation doModifyBuddies(Map params) {
		return new SyncOperation( getContext(), "sp/action/modifyBuddies", params, getQueueName(params) );
	}

	@Override
	public IOperation doGroupsAdd(Map params) {
		// The group topics go to GroupFavoriteCloudHandler, and each takes the account queue from
		// getQueueName.
		return new SyncOperation( getContext(), "sp/action/groupsAdd", params, getQueueName(params) );
	}
	@Override
	public IOperation doGroupsDelete(Map params) {
		return new SyncOperation( getContext(), "sp/action/groupsDelete", params, getQueueName(params) );
	}

	@Override
	public IOperation doGroupsAddContact(Map params) {
		return new SyncOperation( getContext(), "sp/action/groupsAddContact", params, getQueueName(params) );
	}

	@Override
	public IOperation doGroupsDeleteContact(Map params) {
		return new SyncOperation( getContext(), "sp/action/groupsDeleteContact", params, getQueueName(params) );
	}

	
	@Override
	public IOperation doModifyCloudContact(Map params) {
		return new SyncOperation( getContext(), "sp/action/modifyContact", params, getQueueName(params) );
	}
	
	
	@Override
	public IOperation doGetGroups(Map params) {
		return new SyncOperation( getContext(), "sp/action/getGroups", params, getQueueName(params) );
	}
	
	@Override
	public IOperation doGetProfileView(Map params) {
		return new SyncOperation( getContext(), "sp/action/getProfileView", params, getQueueName(params) );
	}
	
	@Override
	public IOperation doModifyProfileView(Map params) {
		return new SyncOperation( getContext(), "sp/action/modifyProfileView", params, getQueueName(params) );
	}

	@Override
	public IOperation doGetEndpointDetails(Map params) {
		// WsgEndPointDetailsHandler subscribes to this topic and to the delete topic used below.
		return new SyncOperation( getContext(), "sp/action/wsg/getEndpointsDetails", params, getQueueName(params) );
	}
	@Override
	public IOperation doDeleteEndpointDetails(Map params) {
		return new SyncOperation( getContext(), "sp/action/wsg/deleteEndpoint", params, getQueueName(params) );
	}

	/*****
	 * The event mapping interface 
	 *****/
	public void processEvent( String topic, Object type, Map<String, Object> properties ) {
		// A rejected event is dropped; of the two rejection cases, only the SMS one is logged,
		// inside rejectOperation.
		if (!rejectOperation(topic)) {
			if ("sp/broadcast/sms".equals(topic)) 
			{
				// DEVICEUSERNAME selects the account through the Settings mappings table; without
				// it, the session's stored phoneNumber is used.
				String deviceUserName = (String)properties.get("DEVICEUSERNAME");
				String accountName;
				if(deviceUserName!=null){
			    
			   	    Cursor cursor = Settings.MappingsTable.readMappingsByDeviceUserName(
			   	    		((Context) getContext().getService(Context.class.getName())).getContentResolver(), deviceUserName);
			   	    
			   	    // Only the first matching row is used; the cursor is closed on both paths, and
			   	    // a null or empty cursor leaves no account.
			   	    if(cursor!=null&&cursor.moveToFirst()){
			   	    	accountName=cursor.getString(cursor.getColumnIndex("mdn_number"));
			   	    	cursor.close();
			   	    }else{
			   	    	if(cursor!=null){
			   	    		cursor.close();
			   	    	}
			   	    	accountName=null;
			   	    }
				
				}else{
			    // With the null default, a missing number leaves accountName null, and the SMS is
			    // then ignored.
			    accountName = ((Session)getContext().getService(Session.class.getName())).getPreferences().getString("phoneNumber", (String)null);
				}
				if(accountName!=null){
					// check if sync or sms is already in progress
					Preferences prefs = ((AccountsSession)getContext().getService(AccountsSession.class.getName())).getAccountPreferences(getContext(), accountName);
					
					// Both flags default to -1 when unset; the SMS is started only when the
					// account records neither a sync type nor an SMS event.
					int syncType = prefs.getInt("syncTypeInProgress", -1);
					int InProgress = prefs.getInt("smsEventInProgress",-1);
					
					if (syncType == -1 && InProgress == -1)
					{
						((AccountsSession)getContext().getService(AccountsSession.class.getName())).getAccountPreferences(getContext(), accountName).putInt("smsEventInProgress", 1);
						// The queue still comes from getQueueName on the event properties, not
						// from the account found above.
						SyncOperation sop = new SyncOperation(getContext(), topic,
								properties, getQueueName(properties));
						try {
							// The observer is set before start; an exception from either call is
							// logged and the event goes no further.
							sop.setObserver(this);
							sop.start();
						}
						catch (Exception exc) {
							log.logError(LOG_TAG, " error processEvent(): " + exc);
						}
					}
				}
			}
			else if ("sp/broadcast/hux/getUI".equals(topic))
			{
				// getUI ignores any accountName and always uses the fixed Hux queue.
				SyncOperation sop = new SyncOperation(getContext(), topic,
						properties, SPECIFIC_GET_HUX_UI_QUEUE_PREFIX);
				try {
					sop.setObserver(this);
					sop.start();
				}
				catch (Exception exc) {
					log.logError(LOG_TAG, " error processEvent(): " + exc);
				}
				
			}
			else {
				// All other topics, including network broadcasts that passed rejectOperation, use
				// the account queue.
				SyncOperation sop = new SyncOperation(getContext(), topic,
						properties,getQueueName(properties));

				try {
					sop.setObserver(this);
					sop.start();
				}
				catch (Exception exc) {
					log.logError(LOG_TAG, " error processEvent(): " + exc);
				}
			}
		}
	}

	private boolean rejectOperation(String topic) {
		boolean shouldReject = false;
		
		// syncTypeInProgress is read from the session preferences here, while processEvent later
		// reads the per-account preferences.
		Preferences prefs = ((Session) getContext().getService( Session.class.getName())).getPreferences();
		
		int syncType = prefs.getInt("syncTypeInProgress", -1);

		// Only syncType 3 blocks an SMS broadcast; any other value, or -1 when unset, lets it
		// through to the per-account check in processEvent.
		if (syncType == 3 && "sp/broadcast/sms".equals(topic)) {
			log.logInfo(LOG_TAG, "Sync request ignored. SMS sync is already in progress.");
			shouldReject = true;
		}
		else{
			// A network broadcast passes only while NeedRetry is true, and this method rejects no
			// topic other than these two.
			if ("sp/broadcast/network".equals(topic)){
				// Process broadcast only if there is a retry in progress
				boolean needRetry = prefs.getBoolean("NeedRetry", false);
				
				if (!needRetry) {
					shouldReject = true;
				}
			}
		}

		return shouldReject;
	}

	
	public void stopManager() {
		// Stops the framework that every getContext call relies on.
		fSystem.stop();		
	}

	/**
	 * generic callback interface for asyncronous operation progress (unused so far)
	 */
	@Override
	public void communicating(IOperation operation) {
	}

	/**
	 * processEvent registers this object as the observer of each operation it starts, so those
	 * operations report to these methods, whose bodies take no action.
	 */
	@Override
	public void retryCommunicating(IOperation operation, int failureCode) {
	}

	@Override
	public void completed(IOperation operation) {
	}

	@Override
	public void bundleEvent(int eventCode, Bundle bundle, Throwable t) {
		bundle.getState();
		// Only event code 2 is handled; every other code falls through without action.
		switch (eventCode) {
		case 2: 
			// bundle started: start the init process
			Event evt = new Event( "sp/action/init", null, null, null );
			// Posted on the started bundle's own context, where the four sp/action/init handlers
			// registered in initDeviceServices listen.
			bundle.getBundleContext().postEvent( evt );
			break;
		}
	}

	
	private String getQueueName(Map<String, Object> params) {
		String accountName = null;
		// The accountName value must be a String, since it is cast directly.
		if (params != null && params.containsKey("accountName")) {
			accountName = (String) params.get("accountName");
		}
		// Example: {accountName=acct1} gives specificQueue_acct1, while null params, a missing key
		// or a null value give GeneralQueue.
		String queueName = GENERAL_QUEUE_NAME;
		if (accountName != null) {
			queueName = SPECIFIC_QUEUE_PREFIX + accountName;
			
		}

		return queueName;
	}

	/**
	 * Remove account association
	 */
	@Override
	public IOperation doRemoveAccountAssociation(Map params) {
		return new SyncOperation( getContext(), "sp/action/removeAccountAssociation", params, getQueueName(params) );
	}

	@Override
	public IOperation doCreateAssociateAccountToken(Map params) {
		return new SyncOperation( getContext(), "sp/action/createToken", params, getQueueName(params) );
	}

	@Override
	public IOperation doDedupe(Map params) {
		return new SyncOperation( getContext(), "sp/action/dedupe", params, getQueueName(params) );
	}

	@Override
	public IOperation doCheckAccount(Map params) {	
		return null; 
	}

	@Override
	public IOperation doValidateMDN(Map params) {
		// ValidateMDNHandler and ValidateProfileMDNHandler each take one of these two validation
		// topics.
		return new SyncOperation( getContext(), "sp/action/validateMDN", params, getQueueName(params) );
	}

	@Override
	public IOperation doValidateProfileMDN(Map params){
		return new SyncOperation( getContext(), "sp/action/validateProfileMDN", params, getQueueName(params) );
	}
	
	@Override
	public IOperation doDeleteGoogleEndpoint(Map params) {
		return new SyncOperation( getContext(), "sp/action/deleteGoogleEndpoint", params, getQueueName(params) );
	}
	@Override
	public IOperation doGetGoogleEndpoint(Map params) {
		return new SyncOperation( getContext(), "sp/action/wsg/getGoogleEndpoints", params, getQueueName(params) );
	}
	
	@Override
	public IOperation doGetAlerts(Map params) {
		return new SyncOperation( getContext(), "sp/action/getalerts", params, getQueueName(params) );
	}
	
	@Override
	public IOperation doGetSharedContact(Map params) {
		return new SyncOperation( getContext(), "sp/action/getSharedContact", params, getQueueName(params) );
	}
	
	@Override
	public IOperation doDownloadShareContacts(Map params){ 
		return new SyncOperation( getContext(), "sp/action/contactsDowload", params, getQueueName(params) );
	}
	
	@Override
	public IOperation doGetAccountMDN(Map params) {
		// AccountMDNHandler is the handler registered for this topic.
		return new SyncOperation( getContext(), "sp/action/getAccountMDN", params, getQueueName(params) );
	}

}
