/*
 * Adapts the device contacts store to the sync engine's Database interface. Contacts, and groups
 * when the mapping service lists item 502, are read and written through DAOs and encoded by vCard
 * or group codecs; a stored snapshot of per-item checksums decides what changed. The constructor
 * wires services and observers, and open must run next because it opens the DAOs and storages and
 * builds the snapshot. getRecords or getModifiedRecords picks a mode, items resets the pass, and
 * hasMoreElements with nextElement walks DAO items first, then snapshot ids absent from the pass.
 * Writes keep snapshot, anchor and counters in step.
 */
package com.torsavio.android.sync.glue.database;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.torsavio.android.AccountsSession;
import com.torsavio.android.DataMapping.DataMappingUtils;
import com.torsavio.android.dsp.log.Log;
import com.torsavio.android.dsp.log.LogImpl;
import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.share.CsContact;
import com.torsavio.android.share.CsContactMapper;
import com.torsavio.android.sync.glue.contactDto.Contact;
import com.torsavio.android.sync.glue.dao.AndroidDAO;
import com.torsavio.android.sync.glue.dao2x.AndroidDBMappingItem2;
import com.torsavio.android.sync.glue.dao2x.ContactGroup2DAOImpl;
import com.torsavio.android.sync.glue.dao2x.Contacts2DAOImpl;
import com.torsavio.android.sync.glue.dao2x.MappingProcessor2;
import com.torsavio.android.sync.glue.utils.Utils;
import com.torsavio.android.sync.provider.ContactsCloud;
import com.torsavio.android.sync.provider.ContactsCloud;
import com.torsavio.android.sync.provider.ContactsCloud;
import com.torsavio.android.sync.provider.ContactsCloud;
import com.torsavio.android.sync.provider.Dataclasses;
import com.torsavio.android.wsg.Params;
import com.torsavio.dsp.framework.BundleActivator;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.service.prefs.Preferences;
import com.torsavio.syncml.sdk.OperationCancelledException;
import com.torsavio.syncml.sdk.am.InterruptRequestor;
import com.torsavio.syncml.sdk.database.ContentType;
import com.torsavio.syncml.sdk.database.Database;
import com.torsavio.syncml.sdk.database.DatabaseEnumeration;
import com.torsavio.syncml.sdk.database.DatabaseException;
import com.torsavio.syncml.sdk.database.DatabaseField;
import com.torsavio.syncml.sdk.database.DatabaseFieldImpl;
import com.torsavio.syncml.sdk.database.DatabaseItem;
import com.torsavio.syncml.sdk.database.DatabaseItemList;
import com.torsavio.syncml.sdk.database.DatabaseSupportedField;
import com.torsavio.syncml.sdk.database.ItemNotFoundException;
import com.torsavio.syncml.sdk.datacodecs.ContentCodec;
import com.torsavio.syncml.sdk.datacodecs.ContentCodecException;
import com.torsavio.syncml.sdk.datacodecs.versit.VersitCodecContactGroup;
import com.torsavio.syncml.sdk.datacodecs.versit.VersitCodecContacts;
import com.torsavio.syncml.sdk.lss.ChecksumCalculation;
import com.torsavio.syncml.sdk.lss.DataSnapshotException;
import com.torsavio.syncml.sdk.settingsstorage.SettingsStorage;
import com.torsavio.syncml.sdk.settingsstorage.SettingsStorageException;
import com.torsavio.syncml.sdk.settingsstorage.StorableInt;
import com.torsavio.syncml.sdk.settingsstorage.StorableLong;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * One object acts as database, item list, enumeration and checksum source at once: getRecords and
 * getModifiedRecords return this, and the snapshot is handed this as its calculator.
 */
@TargetApi(5)
public class AndroidDatabase implements Params, BundleActivator, Database, DatabaseEnumeration, DatabaseItemList,
        ChecksumCalculation {
	
    private static final String LOG_TAG = AndroidDatabase.class.getSimpleName();
    /**
     * Ids starting with this prefix are counted as groups, not contacts, by the count methods.
     */
    public static final String GROUPS_ID_PREFIX = "g";
    /**
     * In this mode checkItemModification gives every item code 1, so each fetched item is
     * returned.
     */
    private static final int STATE_ALL_RECORDS = 0;
    private static final int STATE_MODIFIED_RECORDS = 1;
    public static final String ANCHOR_SETTING_NAME = "anchor";
    public static final String ANCHOR_STORAGE_NAME = "anchor";
    public static final String SNAPSHOT_STORAGE_NAME = "lss";
    static final String GROUPS_PERSON_ID_SELECTION = "deleted=0 AND wsgid in (SELECT wsgid FROM groups WHERE guid = ?)";
    static final String GROUP_CONTACTS_WSGID = "group_id IN ( SELECT wsgid FROM groups WHERE guid = ?))";
    public static final String GOOGLE_ACCOUNT_DOMAIN_NAME = "@gmail.com";
    /**
     * Set to 0 by items, raised by each batch size, lowered by one per deleted item.
     */
    private int fContactsCount = 0;
    /**
     * These four counts are loaded from account preferences in open and written back by
     * getDataclassStatistics.
     */
    private int fBackedCount = 0;
    private int fPendingCount = 0;
    private int fpendingGroupCount = 0;
    private int ftotalGroupCount = 0;
    /**
     * Set once in the constructor; while false the group DAO and codec stay null and every group
     * path is skipped.
     */
    private boolean isgroupSupported = false;
    private String accountName;
    private AndroidDAO fAndroidDAO;
    private AndroidDAO fmobilegroupDAO;
    private Vector<ContentType> fContentTypes;
    private SettingsStorage fStorage;
    private SettingsStorage fAnchorStorage;
    private ContentCodec fCodec;
    private ContentCodec fMobileGroupCodec;
    /**
     * Built lazily at most once per pass, after the DAOs are drained, and cleared by items.
     */
    private Enumeration<String> fDeletedIdsEnum;
    private AndroidDataSnapshot fSnapshot;
    /**
     * Keyed by item id, and also by photo id and Google id where those apply; get reads it and
     * snapshot.missing receives its values.
     */
    private Hashtable<String, AndroidDatabaseItem> fCrcCache;
    /**
     * The snapshot's own calculators, saved before the snapshot is told to use this; updateItemCrc
     * computes with these.
     */
    private ChecksumCalculation fCrcCalc;
    private ChecksumCalculation fPhotoCrcCalc;
    /**
     * One-item lookahead that hasMoreElements fills and nextElement hands out and clears.
     */
    private AndroidDatabaseItem fFetchedItem;
    private int fState;
    /**
     * Latched true once a pass yields nothing, so later hasMoreElements calls return false at
     * once.
     */
    private boolean fNoMoreItems;
    private InterruptRequestor fInterruptRequestor;
    private DatabaseEnumeration fDatabaseEnumeration; 
    /**
     * Package-visible so the contacts observer can set it.
     */
    boolean fToRefetch;
	private static final String TOTAL_GROUPS_VALUE = "totalGroupsCount";
	private static final String PENDING_GROUPS_VALUE = "pendingGroupsCount";
	private static final String REFECTH_VALUE = "refetchForStats";
	private static final String BACKEDUP_COUNT_VALUE = "backedUpCount";
	private static final String PENDING_COUNT_VALUE = "pendingCount";
    BundleContext fBundleContext;
    Context androidContext;
    private ContentResolver fContentResolver;
    /**
     * Filled by resolveAccounts during open; isDeviceTypeTablet and determineDBAccountName read it
     * and need open to have run.
     */
    Preferences sessionPrefs;
    protected Log log;
    private HashMap<String, Contact> localContactCache;

    /**
     * Order matters: the resolver and content-type list must exist before the observer is
     * registered and the vCard type is added, and group support is checked last, so vCard is
     * always the first content type.
     */
    public AndroidDatabase(BundleContext context) {
        initAndroidDatabaseFields(context);
        
        // Anchor and snapshot storages come from the same service name and are told apart only by
        // the names opened in openDBStorages.
        setAnchorAndStorageProperties(context);

        addContentType(new ContentType("text/x-vcard", "2.1", true));

    	registerContactsObserver();
        
        checkIfGroupisSupported(context);
        
        if(isgroupSupported)
        {
        	initGroupProperties(context);
        }       
    }
    
    /**
     * Adds the group content type after vCard and starts watching the groups table; only called
     * when group support was found.
     */
    private void initGroupProperties(BundleContext context) {
    	
    	fmobilegroupDAO = new ContactGroup2DAOImpl(context);
		fMobileGroupCodec = (VersitCodecContactGroup) context.getService(VersitCodecContactGroup.class.getName());
		addContentType(new ContentType("text/x-f1-mobilecontactgroup", "1.0", true));
		registerGroupsObserver();
	}

	private void registerGroupsObserver() {
    	AndroidDatabase$MobileGroupContentObserver contactContentObserver 
		= new AndroidDatabase$MobileGroupContentObserver(this);
		ContentResolver resolver = fContentResolver;
		// With notifyForDescendants false, only changes reported on the groups URI itself trigger
		// the observer.
		resolver.registerContentObserver(ContactsContract.Groups.CONTENT_URI, false, contactContentObserver );
    }

	private void registerContactsObserver() {
    	AndroidDatabase$ContactContentObserver contactContentObserver 
		= new AndroidDatabase$ContactContentObserver(this);
		ContentResolver resolver = fContentResolver;
		resolver.registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, false, contactContentObserver );
    }

    /**
     * Scans every mapping item for id 502; the first match sets the flag, and an empty list leaves
     * it false.
     */
    private void checkIfGroupisSupported(BundleContext context)
    {
    	MappingProcessor2 mappingProcessor = (MappingProcessor2)context.getService(MappingProcessor2.class.getName());
    	List<AndroidDBMappingItem2> items = mappingProcessor.getAllItems(); 
    	for (AndroidDBMappingItem2 item: items) {
    		if(item.getId()==502)
    		{
    			isgroupSupported = true;
    			break;
    		}
    	}
    }
    
    /**
     * A failed codec lookup or cast is printed and leaves fCodec unset.
     */
    private void setAnchorAndStorageProperties(BundleContext context) {
    	setDAO(new Contacts2DAOImpl(context));
    	setAnchorStorage((SettingsStorage) context.getService(SettingsStorage.class.getName()));
        setSnapshotStorage((SettingsStorage) context.getService(SettingsStorage.class.getName()));
    	
        try {
			setCodec((VersitCodecContacts) context.getService(ContentCodec.class.getName()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initAndroidDatabaseFields(BundleContext bundleContext) {
		
		fContentTypes = new Vector<ContentType>();
		fBundleContext = bundleContext;
        // The Android Context comes from the bundle's service registry, and the resolver used by
        // every query below is taken from it.
        androidContext = (Context) bundleContext.getService(Context.class.getName());
        fContentResolver = androidContext.getContentResolver();
        log = LogImpl.getInstance();
	}

    public void start(BundleContext bundlecontext) {
    }

    public void stop(BundleContext bundlecontext) {
    }

    /**
     * Must run before any enumeration or write, since it opens the DAOs and storages and builds
     * fSnapshot; accountName is remembered for isModifiedRecords.
     */
    public void open(String account, String accountName) throws DatabaseException {
    	
        log.logDebug(LOG_TAG, "opening database source is ", account);

        this.accountName = accountName;
        
        try {
            // A DAO that stores UTC dates needs codec version 2.
            if (getDAO().isUsingUtcDates()) {
                fCodec.setVersion(2);
            }
        }
        catch(ContentCodecException e) {
            throw new DatabaseException("Content codec exception", e);
        }
        
        // resolveAccounts also fills sessionPrefs, which fetchExistingCountValues reads below.
        AndroidDatabase$GetAppropriateAccountNamesAndTypes getAppropriateAccountNamesAndTypes = new AndroidDatabase$GetAppropriateAccountNamesAndTypes(this, accountName)
				.resolveAccounts();
		String sAccountToUseForWrite = getAppropriateAccountNamesAndTypes.getWriteAccountName();
        String sPreferredName = getAppropriateAccountNamesAndTypes.getPreferredName();
        
        // Storages must be open before the snapshot is built on fStorage, and counts are loaded
        // last under the preferred name.
        openDBStorages(account, sAccountToUseForWrite, sPreferredName);
        initSnapShotAndCRC();
        fetchExistingCountValues(sPreferredName);
    }

	private void fetchExistingCountValues(String sPreferredName) {
		AccountsSession accountsSession = (AccountsSession) fBundleContext.getService(AccountsSession.class.getName());
        // Counters are keyed by the preferred name, which may be a phone number rather than the
        // account name.
        Preferences p = accountsSession.getPreferences(fBundleContext, sPreferredName);
        fToRefetch = sessionPrefs.getBoolean(REFECTH_VALUE,false);
        // The stored flag is read and then overridden, so after open the next
        // getDataclassStatistics call always recounts.
        fToRefetch = true;
        fBackedCount = p.getInt(BACKEDUP_COUNT_VALUE, 0);
        fPendingCount = p.getInt(PENDING_COUNT_VALUE, 0);
        ftotalGroupCount = p.getInt(TOTAL_GROUPS_VALUE, 0);
        fpendingGroupCount = p.getInt(PENDING_GROUPS_VALUE, 0);
	}

	/**
	 * Names combine account and preferred name: account "contacts" with preferred name "5551234"
	 * opens "lsscontacts_5551234" and "anchorcontacts_5551234".
	 */
	private void openDBStorages(String account, String sAccountToUseForWrite,
			String sPreferredName) throws DatabaseException {
		getDAO().open(sAccountToUseForWrite);
        	
        	// Both DAOs open against the resolved write account, which may be null when the
        	// write-account lookup failed.
        	if(isgroupSupported)
        		getMobileGroupDAO().open(sAccountToUseForWrite);
        	
        	try {
        		fStorage.open(SNAPSHOT_STORAGE_NAME + account + "_" + sPreferredName);
        		fAnchorStorage.open(ANCHOR_STORAGE_NAME + account + "_" + sPreferredName);        		
        	}
        	catch(SettingsStorageException e) {
        		throw new DatabaseException("failed to open storage", e);
        	}
	}

	/**
	 * Saves the snapshot's real calculators and then installs this in their place, so the snapshot
	 * reads checksums already cached on items through calculate and calculatePhotoField, while
	 * updateItemCrc computes them with the saved originals.
	 */
	private void initSnapShotAndCRC() {
		fSnapshot = new AndroidDataSnapshot(fStorage);

        fCrcCache = new Hashtable<String, AndroidDatabaseItem>();
        fCrcCalc = fSnapshot.getCalculation();
        fSnapshot.setCalculation(this);
        fPhotoCrcCalc = fSnapshot.getPhotoCalculation();
        fSnapshot.setPhotoCalculation(this);
	}

    /**
     * Empties both native stores, then drops the anchor and snapshot through reset.
     */
    public void clear() throws DatabaseException {
        log.logDebug(LOG_TAG, "clearing database content");

        getDAO().clear();
        if(isgroupSupported)
        	getMobileGroupDAO().clear();
        reset();
    }

    /**
     * Closes in this order; a snapshot failure stops before the anchor storage and DAOs are
     * closed.
     */
    public void close() throws DatabaseException {
        log.logDebug(LOG_TAG, "closing database");

        try {
        	fSnapshot.close();
        	fAnchorStorage.close();
        	getDAO().close();
        	if(isgroupSupported)
        		getMobileGroupDAO().close();
        }
        catch(DataSnapshotException e) {
            throw new DatabaseException("failed to close data snapshot", e);
        }
        catch(SettingsStorageException e) {
            throw new DatabaseException("failed to close anchor storage", e);
        }
    }
    
    public void commitClientRecords() {
        // no op
    }


    /**
     * An anchor never set reads as the StorableInt default 0, returned as "0".
     */
    public String getAnchor() throws DatabaseException {
        try {
            StorableInt value = (StorableInt) fAnchorStorage.get(ANCHOR_SETTING_NAME, new StorableInt(0));

            return value.getValue().toString();
        }
        catch(SettingsStorageException e) {
            throw new DatabaseException("failed to get anchor", e);
        }
    }
    
    public Vector<ContentType> getContentTypes() {
        return fContentTypes;
    }

    /**
     * With groups, the limit is the sum of both DAOs' limits.
     */
    public int getMaxItemSize() {
		if(isgroupSupported)
			return getDAO().getMaxItemSize() + getMobileGroupDAO().getMaxItemSize();
        else
        	return getDAO().getMaxItemSize();
    }

    /**
     * Only prepares mode and enumeration; items must be called next to reset the pass state.
     */
    public DatabaseItemList getModifiedRecords() {
        log.logDebug(LOG_TAG, "setting state to MODIFIED RECORDS");

        fState = STATE_MODIFIED_RECORDS;
        
        getDAO().initNativeEnum(true, false);
        if(isgroupSupported)
        	getMobileGroupDAO().initNativeEnum(true, false);
        
        fDatabaseEnumeration = new AndroidDatabaseModifiedItemsEnumeration(this);
        return this;
    }

    public DatabaseItemList getRecords() {
        log.logDebug(LOG_TAG, "setting state to ALL RECORDS");
        fState = STATE_ALL_RECORDS;
        
        getDAO().initNativeEnum(true, false);
        if(isgroupSupported)
        	getMobileGroupDAO().initNativeEnum(true, false);
        
        fDatabaseEnumeration = new AndroidDatabaseAllItemsEnumeration(this);
        return this;
    }

    /**
     * Clears the lookahead, deleted-id enumeration, end flag, checksum cache and contact count,
     * and restarts only the contacts DAO enumeration before returning the enumeration chosen by
     * getRecords or getModifiedRecords.
     */
    public DatabaseEnumeration items(String account) {
        fFetchedItem = null;
        fDeletedIdsEnum = null;
        fNoMoreItems = false;
        fCrcCache.clear();
        getDAO().initNativeEnum(true, false);
        notifyDatabaseObserver(0);
        return fDatabaseEnumeration;
    }
    public void setInterruptRequster(InterruptRequestor interruptRequestor) {
        fInterruptRequestor = interruptRequestor;
    }

    /**
     * Fills the lookahead at most once per item. Native items get a checksum, a modification code
     * and a cache entry; those left at 0 are skipped. In modified mode, once the DAOs are drained,
     * ids from fSnapshot.missing over the cache come back one per call with code 4. Example: the
     * snapshot holds A, B, C and the DAO yields A unchanged and B changed; the first call returns
     * B after caching A, and the next returns C with code 4.
     */
    public boolean hasMoreElements()
    		throws OperationCancelledException, DatabaseException {
        log.logDebug(LOG_TAG, "hasMoreElements Invoked fNoMoreItems is %s , fFetchedItem is %s" ,fNoMoreItems , fFetchedItem);
        if(!fNoMoreItems && fFetchedItem == null) {
            AndroidDatabaseItem dbItem = null;

            while((dbItem = getNextDatabaseItem(false)) != null) {
                // Cancellation is checked before each native item, so a long pass can stop between
                // items.
                if((fInterruptRequestor != null) && fInterruptRequestor.isCancelled()) {
                    throw new OperationCancelledException();
                }

	            dbItem.setDatabase(this);

	            updateItemCrc(dbItem);
	            checkItemModification(dbItem);
	            // Every native item is cached, changed or not, so snapshot.missing does not report
	            // it as deleted.
	            cacheDatabaseItem(dbItem);
	            if (dbItem.modification() != 0) {
	            	fFetchedItem = dbItem;
	            	break;
	            }
            }
            if (fState != STATE_ALL_RECORDS && fFetchedItem == null) {
            	log.logDebug(LOG_TAG, "hasMoreElements Invoked- fetched item null");
            	// Computed once, after all native items are cached, since an earlier call would
            	// miss ids not yet seen.
            	if (fDeletedIdsEnum == null) {
	                try {
	                    fDeletedIdsEnum = fSnapshot.missing(fCrcCache.elements());
	                }
	                catch(DataSnapshotException e) {
	                    throw new DatabaseException("failed to get missing items", e);
	                }
            	}
            	if (fDeletedIdsEnum.hasMoreElements()) {
            		log.logDebug(LOG_TAG, "hasMoreElements Invoked - fDeletedIdsEnum start");
            		dbItem = new AndroidDatabaseItem(this);
                    dbItem.setId(fDeletedIdsEnum.nextElement());
                    dbItem.setModification(4);
                    cacheDatabaseItem (dbItem);
                    fFetchedItem = dbItem;
            	}
            }
            if (fFetchedItem == null) {
            	// Once nothing is left the pass latches done until items resets it.
            	fNoMoreItems = true;
            }
        }
        return fFetchedItem != null;
    }
    
    /**
     * An item new to the snapshot gets code 1; otherwise the code comes from the snapshot's photo
     * comparison. Snapshot errors are printed and leave the code unchanged.
     */
    public void findphotoChange(AndroidDatabaseItem dbItem) {
        try {
			if(fSnapshot.exists(dbItem.getId()))
			{
					dbItem.setModification(fSnapshot.changedPhoto(dbItem));
			}
			else 
				dbItem.setModification(1);
		} catch (DataSnapshotException e) {
			e.printStackTrace();
		} 
    }

    /**
     * Throws NoSuchElementException when the pass is exhausted; otherwise hands over the lookahead
     * and clears it so the next call fetches anew.
     */
    public DatabaseItem nextElement() throws OperationCancelledException, DatabaseException {
        if(!hasMoreElements()) {
            throw new NoSuchElementException();
        }

        AndroidDatabaseItem item = fFetchedItem;
        fFetchedItem = null;
        return item;
    }
    
    /**
     * Groups are drained before contacts; skipGroups true reads contacts only.
     */
    protected AndroidDatabaseItem getNextDatabaseItem(boolean skipGroups) throws DatabaseException {
    	AndroidDatabaseItem dbItem = null;
    	
    	if(!skipGroups && isgroupSupported) {
	        dbItem = getMobileGroupDAO().getNextDatabaseItem();
		}
		if(dbItem == null) {
	        dbItem = getDAO().getNextDatabaseItem();
		}
		return dbItem;
    }

    /**
     * Reads the stored anchor and adds one without saving it: "0" gives "1".
     */
    public String getNextAnchor() throws DatabaseException {
    	String curr = getAnchor();
    	StringBuilder next = new StringBuilder();
        
        int currInt = Utils.stringToInt(curr);
        currInt++;
        next.append(Utils.intToString(currInt));
    	
    	return next.toString();
    }

    /**
     * The group type is accepted only when groups are supported; any other type fails as a codec
     * error wrapped in DatabaseException.
     */
    public Vector<DatabaseSupportedField> getSupportedFields(ContentType contentType) throws DatabaseException {
    	Vector<DatabaseSupportedField> fields = null;

        try {
	        if(contentType.getMimeType().equals("text/x-vcard")) {
	        	fields = fCodec.toSupportedFields(getDAO().getSupportedFields());
	        }
	        else if(contentType.getMimeType().equals("text/x-f1-mobilecontactgroup") && isgroupSupported) {
	        	fields = fMobileGroupCodec.toSupportedFields(getMobileGroupDAO().getSupportedFields());
	        }	        
	        else {	        	
	        	throw new ContentCodecException();
	        }
        }
        catch(ContentCodecException e) {	        
            throw new DatabaseException("failed to format supported fields", e);
        }

        return fields;
    }

    /**
     * Drops the anchor and the whole snapshot, so the next modified pass sees every item as new.
     */
    public void reset() throws DatabaseException {
        log.logDebug(LOG_TAG, "reseting database");

        try {
        	fAnchorStorage.delete(ANCHOR_SETTING_NAME);
        	fSnapshot.reset();
        }
        catch(SettingsStorageException e) {
            throw new DatabaseException("failed to reset anchor storage", e);
        }
        catch(DataSnapshotException e) {
            throw new DatabaseException("failed to reset data snapshot", e);
        }
    }

    /**
     * Parses the text anchor into an int and stores it under the single anchor key.
     */
    public void setAnchor(String anchor) throws DatabaseException {
    	log.logDebug(LOG_TAG, "AndroidDatabase: updating anchor is %s", anchor);
        try {
            StorableInt value = new StorableInt(Utils.stringToInt(anchor));
            fAnchorStorage.set(ANCHOR_SETTING_NAME, value);
        }
        catch(SettingsStorageException e) {
            throw new DatabaseException("Failed to set anchor", e);
        }
    }

    public void setOperationsTimeout(int timeout) {
        // no op
    }

    public void setProfile(String profile)
    {
    }

    public boolean supportsFieldLevel() {
        return false;
    }

	public boolean supportsPhotoState() {
		return true;
	}

    public boolean supportsHierarchy() {
        return false;
    }

    /**
     * Looks only in fCrcCache, which holds items from the current pass plus photo entries, so ids
     * not met since items was called throw ItemNotFoundException.
     */
    public DatabaseItem get(String id) throws ItemNotFoundException {
        DatabaseItem item = (DatabaseItem) fCrcCache.get(id);

        if(item == null) {
        	throw new ItemNotFoundException();
        }

        return item;
    }
   
    /**
     * Removes the native record and its snapshot entry, then lowers the contact count by one.
     */
    public  void delete(String id)throws DatabaseException {
        log.logDebug(LOG_TAG, "deleting item with id %s ",id);
        deleteNativeItem(id);
        deleteSnapshot(id);
        notifyDatabaseObserver(-1);
    }    

    /**
     * Builds an item from the raw bytes with no content type or target, writes it over the native
     * record with that id, then refreshes its checksum and snapshot entry.
     */
    public  DatabaseItem replace(String id, byte[] binaryValue, boolean isAddressBookView)throws DatabaseException {
    	log.logInfo(LOG_TAG, "replace called ");
        log.logDebug(LOG_TAG, "replacing item with id %s", id);
        
       DatabaseItem item = create(null, binaryValue, null, null);
        
        getDAO().replace(id, item);   
        
        updateItemCrc((AndroidDatabaseItem)item);
        
        log.logInfo(LOG_TAG, "update  snap shot  only  called ");
        updateSnapshot(item);
           
       return item;
    }

    /**
     * Writes natively, then computes the checksum before recording the snapshot, which reads the
     * checksum cached on the item.
     */
    public DatabaseItem add(DatabaseItem dbItem) throws DatabaseException {    	
    	getDAO().add(dbItem);
    	updateItemCrc((AndroidDatabaseItem)dbItem);
        updateSnapshot(dbItem);        
        
        return dbItem;
    }
    /**
     * True when at least one cloud contact row has the guid; the finally block closes the cursor
     * even on the early return.
     */
    public boolean isContactGuidExists(String guid){
    	String where = "guid= ?";        
        Cursor cursor = null;
    	try {
    		cursor = fContentResolver.query(ContactsCloud.Contacts.CONTENT_URI, null, where, new String[] {String.valueOf(guid)}, null);
    		if (cursor != null && cursor.moveToFirst()) {
    			return true;
    		}
    	}
    	finally{
    		if(cursor!=null)
    			cursor.close();
    	} 
    	return false;
    }
    public boolean isGroupGuidExists(String guid){
    	String where = "guid= ?";        
        Cursor cursor = null;
    	try {
    		cursor = fContentResolver.query(ContactsCloud.Groups.CONTENT_URI, null, where, new String[] {String.valueOf(guid)}, null);
    		if (cursor != null && cursor.moveToFirst()) {
    			return true;
    		}
    	}
    	finally{
    		if(cursor!=null)
    			cursor.close();
    	} 
    	return false;
    }
    
    /**
     * Collects every member contact guid of the group from the membership table and imports them
     * with the group name; a group with no members imports nothing.
     */
    public void downloadSharedGroup(String groupGuid, String groupName) throws DatabaseException{
    	log.logDebug(LOG_TAG, "<<<downloadSharedGroup >>>>> %s and Group name : %s",groupGuid, groupName);
    	 Cursor cursor = null;
		 String[] projection = {"contact_guid" };
		 String selection = "group_guid = ?";
	     
		  try{  			    		 
	        	  cursor = fContentResolver.query(ContactsCloud.GroupsMembership.CONTENT_URI, projection , selection, new String[] {groupGuid}, null);
	        	  if(cursor != null && cursor.getCount() > 0) {
	        		  List<String> contactGuidList = new ArrayList<String>();
	        		  String contactGuid = null;
	        		  while (cursor.moveToNext()) {
	        			  contactGuid = cursor.getString(0);
	        			  contactGuidList.add(contactGuid);
	        		  }   		  
	        		  
	        		  downloadSharedContacts(contactGuidList.toArray(new String[contactGuidList.size()]), groupName);
	        	  }
          	
	      } finally {
	          if (cursor != null) {
	              cursor.close();
	          }
	      }		              
    }
    
    /**
     * Each guid's cloud data rows are mapped into fields and written to the native store, with the
     * group name added as field 502 when given. One item object is reused, its fields replaced per
     * contact, and guids with no rows or mapped fields are skipped.
     */
    public void downloadSharedContacts(String[] contactGuids, String groupName) throws DatabaseException {
		log.logDebug(LOG_TAG, "<<<<downloadSharedContacts >>>>> %s", contactGuids);
		 Cursor cursor = null;
		   AndroidDatabaseItem dbItem = new AndroidDatabaseItem(this);
		  for (String contactGuid: contactGuids) {
			  String where = "guid= ?";
			     Vector<DatabaseField> databaseFields = null;
			     try{
		        	  // The cursor is closed in the finally block of each iteration before the
		        	  // variable is reused.
		        	  cursor = fContentResolver.query(ContactsCloud.Data.CONTENT_URI, null, where, new String[] {String.valueOf(contactGuid)}, null);
		        	  if(cursor != null && cursor.getCount() > 0) {
		        		  log.logDebug(LOG_TAG, "<<<<<downloadSharedContacts getCount %d", cursor.getCount());
		        		  CsContactMapper contactMapper = new CsContactMapper();		        		  
		        		  databaseFields = new Vector<DatabaseField>();
		        		  while (cursor.moveToNext()) {
		        			  String mimetype = cursor.getString(cursor.getColumnIndex("mimetype"));
		        			  log.logDebug(LOG_TAG, "downloadSharedContacts mimetype %s",mimetype);
		        			  DatabaseField field = DataMappingUtils.mapCursorField(cursor, databaseFields, contactMapper, mimetype);
		        			  if(field != null) {
		        				  databaseFields.addElement(field);
		        			  }
		        		  }
		        		  if(groupName != null) {
		        			  log.logDebug(LOG_TAG, "<<<<<<downloadSharedContacts :: group Name : %s", groupName);
		        			  Vector<Object> fieldValue = new Vector<Object>();
		        			  fieldValue.addElement(groupName);
		        			  DatabaseFieldImpl groupField = new DatabaseFieldImpl(502, fieldValue);
		        			  databaseFields.addElement(groupField);
		        		  }
		        	  }
		        	  if(databaseFields != null && databaseFields.size() > 0) {
		        		  log.logDebug(LOG_TAG, "downloadSharedContacts databaseFields.size() %d",databaseFields.size());
			        		  dbItem.setFields(databaseFields);
			        		  addCloudContactToNative(dbItem);
			        	  }		        		                     	
		      } finally {
		          if (cursor != null) {
		              cursor.close();
		          }
		      }	
		  }
	}
    
    
    /**
     * Builds one native contact from the sharer: a nested field 1 holding field 3 for a nonempty
     * first name and field 2 for a nonempty last name, field 52 for email and field 30 for phone.
     * Nothing is written when no field applies.
     */
    public void downloadSharer(CsContact contact) throws DatabaseException {
    	log.logDebug(LOG_TAG, "downloadSharer %s", contact);
		 
		   AndroidDatabaseItem dbItem = new AndroidDatabaseItem(this);
		   Vector<DatabaseField> databaseFields = new Vector<>();
		    
		    String firstName = contact.getFirstName();
    		String lastName = contact.getLastName();
    		
    		if (!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName)) {       		
        		 Vector<Object> nameFieldVectors = new Vector<Object>();
    			if(!TextUtils.isEmpty(firstName))
    				nameFieldVectors.addElement(new DatabaseFieldImpl(3, firstName));
    			if(!TextUtils.isEmpty(lastName))
    				nameFieldVectors.addElement(new DatabaseFieldImpl(2, lastName));
    			if(nameFieldVectors.size() > 0) {
	        		DatabaseField nameStructure = new DatabaseFieldImpl(1, nameFieldVectors);
	        		databaseFields.addElement(nameStructure);
	    			}
            } 
    		if(contact.getEmail() != null){
    		DatabaseField emailField = new DatabaseFieldImpl(52, contact.getEmail());
      		  databaseFields.addElement(emailField);
    		}
    		if(contact.getPhoneNumber() != null){
    		DatabaseField phoneField = new DatabaseFieldImpl(30, contact.getPhoneNumber());
      		  databaseFields.addElement(phoneField);
    		}
 
	        		  if(databaseFields.size() > 0) {		        		  		
		        		  dbItem.setFields(databaseFields);
		        		  addCloudContactToNative(dbItem);
		        	  }		        		                     	
	}
    
    /**
     * Writes only to the native store, with no checksum or snapshot entry, so a later modified
     * pass reports it with code 1 when it reaches it.
     */
    public DatabaseItem addCloudContactToNative(DatabaseItem dbItem) throws DatabaseException {    	
    	log.logDebug(LOG_TAG, "addCloudContactToNative %s", dbItem);
    	getDAO().add(dbItem);    	
        return dbItem;
    }
    
    /**
     * Wraps the bytes in a new item with the given type and goes through the single-item add,
     * which also records the snapshot.
     */
    public DatabaseItem add(byte[] contentValues, String contentType, String strProfile) throws DatabaseException {
        DatabaseItem addedItem = null;
    
        log.logDebug(LOG_TAG, "adding item with type %s", contentType);
        
        DatabaseItem dbItem = create(null, contentValues, contentType, strProfile);
       
        addedItem = add(dbItem);

        return addedItem;
    }

	protected void deleteNativeItem(String id) {
		getDAO().deleteNativeItem(id);
	}
	
    /**
     * Photo detection must come first: it marks the item and sets its photo field before the photo
     * checksum is taken; the full checksum is computed last with the saved calculator.
     */
    protected void updateItemCrc(AndroidDatabaseItem dbItem) throws DatabaseException {
		try {
	        checkForPhotoItem (dbItem);
	        if((dbItem.photoExist())) {
	             dbItem.setPhotocrc(fPhotoCrcCalc.calculatePhotoField(dbItem));
	             dbItem.setPhotoexistance(true);
	        }
	        dbItem.setCrc(fCrcCalc.calculate(dbItem));
		}
		catch (DataSnapshotException e) {
			throw new DatabaseException("failed to update crc");
		}
	}

    /**
     * Unlike the four-argument create, this sets type and content even when they are null.
     */
    public DatabaseItem create(byte[] contentValues, String type, String recordFilter)
    		throws DatabaseException {
        AndroidDatabaseItem item = new AndroidDatabaseItem(this);
        item.setContentType(type);
        item.setBinaryValue(contentValues);
 
        return item;
    }

    /**
     * Zero resets the count and any other value adds to it: 0, then a batch of 3, then one delete
     * gives 2.
     */
    protected void notifyDatabaseObserver(int count) {
        if(count != 0) {
            fContactsCount += count;
        }
        else {
            fContactsCount = 0;
        }
    }

    /**
     * Items absent from the snapshot, or any item in all-records mode, get code 1; a changed
     * checksum gives 2; otherwise the code is left as it was.
     */
    protected void checkItemModification(AndroidDatabaseItem dbItem) throws DatabaseException {
    	try {
	        if((!fSnapshot.exists(dbItem.getId())) || (fState == STATE_ALL_RECORDS)) {
	            dbItem.setModification(1);
	        }
	        else if(fSnapshot.changed(dbItem)) {
	            dbItem.setModification(2);
	        }
    	}
    	catch(DataSnapshotException e) {
    		throw new DatabaseException("failed to check item modification", e);
    	}
    }

    /**
     * After the main entry, a nonzero photo checksum is stored under the photo id; otherwise the
     * photo entry is removed unless the item has code 3. Every failure, including storage errors,
     * ends as one DatabaseException.
     */
    protected void updateSnapshot(DatabaseItem dbItem) throws DatabaseException {
    	try {
    		fSnapshot.update(dbItem);
    		log.logInfo(LOG_TAG, "updateSnapshot   dbItem.modification() %d", dbItem.modification());
    		AndroidDatabaseItem androidDatabaseItem = (AndroidDatabaseItem)dbItem;
    		try {
    			 if(androidDatabaseItem.photoExist() && (androidDatabaseItem.getPhotocrc()!=0) )
				 {
    		    		fSnapshot.fSettingsStorage.set(androidDatabaseItem.getPhotoId(), new StorableLong(androidDatabaseItem.getPhotocrc()));
					}
					else if (dbItem.modification() != 3) {
						deletePhotoSnapshot(androidDatabaseItem.getPhotoId());
					}
			}
			catch (SettingsStorageException e) {
				throw new DataSnapshotException("settings store failure", e);
			}
    	}
    	catch(Exception e) {
    		throw new DatabaseException("failed to update snapshot", e);
    	}
    }
    
    /**
     * Stores the photo checksum under a key made of the item id and a fixed suffix; failures are
     * printed, not thrown.
     */
    protected void updatePhotoSnapshot(AndroidDatabaseItem dbItem){
    	try {
			StorableLong photoCrc = new StorableLong(fPhotoCrcCalc.calculatePhotoField(dbItem));
			fSnapshot.fSettingsStorage.set(dbItem.getId()+"0x1fa18b380da2371c", photoCrc);
		}
		catch (DataSnapshotException e) {
			e.printStackTrace();
		}
		catch (SettingsStorageException e) {
			e.printStackTrace();
		}
    }
    
    protected void deleteSnapshot(String id) throws DatabaseException {
    	try {
			fSnapshot.delete(id);
		}
    	catch(DataSnapshotException e) {
    		throw new DatabaseException("failed to update snapshot", e);
    	}
    }
    
    protected void deletePhotoSnapshot(String id) throws DatabaseException {
    	try {
			fSnapshot.photoDelete(id);
		}
    	catch(DataSnapshotException e) {
    		throw new DatabaseException("failed to update snapshot", e);
    	}
    }

    public AndroidDataSnapshot getDataSnapshot() {
    	return fSnapshot;
    }

    /**
     * Caches a slim copy holding only id, code, checksums and version, under its id and also under
     * its photo id or Google id where those apply.
     */
    protected void cacheDatabaseItem(AndroidDatabaseItem dbItem) {
    	AndroidDatabaseItem cacheItem = new AndroidDatabaseItem(this);
    	cacheItem.setId(dbItem.getId());
    	cacheItem.setModification(dbItem.modification());
    	cacheItem.setCrc(dbItem.getCrc());
    	cacheItem.setVersion(dbItem.getVersion());
    	if(dbItem.photoExist())
    	{
    		cacheItem.setPhotocrc(dbItem.getPhotocrc());
    		cacheItem.setPhotoexistance(true);
    		fCrcCache.put(cacheItem.getPhotoId(), cacheItem);
    	}
    	// Only account names ending with GOOGLE_ACCOUNT_DOMAIN_NAME get the extra Google-id key,
    	// which markDatabaseItem removes for code 4.
    	if(dbItem.getAccountName() != null && dbItem.getAccountName().endsWith(GOOGLE_ACCOUNT_DOMAIN_NAME)) {
    		cacheItem.setAccountName(dbItem.getAccountName());
    		fCrcCache.put(cacheItem.getGoogleAccountId(), cacheItem);
    	}
    	fCrcCache.put(cacheItem.getId(), cacheItem);
    }

    /**
     * Acts on the engine's result code: 1 and 2 store the full snapshot with photo handling; 4
     * removes the photo, Google-id and main entries; 3 stores only the main entry, printing any
     * error; any other code throws.
     */
    public void markDatabaseItem(DatabaseItem dbItem, boolean local) throws DatabaseException {
        switch(dbItem.modification()) {
	        case 1:
	        case 2:
	        	updateSnapshot(dbItem);
	            break;
	        case 4:
	        	try {
					fSnapshot.photoDelete(dbItem.getPhotoId());
				} catch (DataSnapshotException e) {
					e.printStackTrace();
				}
	        	if(dbItem.getAccountName() != null && dbItem.getAccountName().endsWith(GOOGLE_ACCOUNT_DOMAIN_NAME)) {
	        		deleteSnapshot(dbItem.getGoogleAccountId());
	        	}
	        	deleteSnapshot(dbItem.getId());
	            break;
	        case 3:
	        	try {
					fSnapshot.update(dbItem);
				} catch (DataSnapshotException e) {
					e.printStackTrace();
				}
	            break;
	        default:
	            throw new DatabaseException("Unknown modification state");
        }
    }

    /**
     * Group items use the plain group encoder; everything else uses the vCard encoder, which is
     * given the modification code.
     */
    public byte[] getItemBinaryValue(AndroidDatabaseItem item) throws DatabaseException {
    	try {
    		if(item.getContentType().equals("text/x-f1-mobilecontactgroup")) {
    			return fMobileGroupCodec.encode(item.getFields());
    		}
    		else {
    			return fCodec.encodeLimited(item.getFields(), item.modification());
    		}
    	}
    	catch(ContentCodecException e) {
    		throw new DatabaseException("failed to encode", e);
    	}
    }

    /**
     * A vCard field with id -111 is stripped and turns the item's code into 3; only the first such
     * field is removed. Types other than the two known ones leave the fields unchanged.
     */
    public void setItemBinaryValue(AndroidDatabaseItem item, byte[] contentValues) throws DatabaseException {
    	try {
	    	if(item.getContentType().equals("text/x-f1-mobilecontactgroup")) {
	    		item.setFields(fMobileGroupCodec.decode(contentValues));
	    	}
	    	else if(item.getContentType().equals("text/x-vcard")) {
	    		Vector<DatabaseField> fields = fCodec.decode(contentValues);
				for(Enumeration<DatabaseField> elements = fields.elements(); elements.hasMoreElements();) {
					DatabaseFieldImpl field = (DatabaseFieldImpl)elements.nextElement();
					if(-111 == field.getId()) {
						item.setModification(3);
						fields.removeElement(field);
						break;
					}
				}
				item.setFields(fields);				
			}
    	}
    	catch(ContentCodecException e) {
    		throw new DatabaseException("failed to decode", e);
    	}
    }
    
    /**
     * Called by the snapshot in place of its own calculator, returning the checksum updateItemCrc
     * cached on the item.
     */
    public int calculate(DatabaseItem dbItem) {
    	return ((AndroidDatabaseItem)dbItem).getCrc();
    }     

	public int calculatePhotoField(DatabaseItem dbItem) {
		return ((AndroidDatabaseItem)dbItem).getPhotocrc();
	}

    public void setCodec(VersitCodecContacts codec) {
    	fCodec = codec;
    }

    public void addContentType(ContentType contentType) {
        fContentTypes.addElement(contentType);
    }

	public InterruptRequestor getInterruptRequestor() {
		return fInterruptRequestor;
	}

	public AndroidDAO getDAO() {
		return fAndroidDAO;
	}
	
	public Hashtable<String, AndroidDatabaseItem> getCrcCache() {
		return fCrcCache;
	}

	public void setDAO(AndroidDAO dao) {
		fAndroidDAO = dao;
	}

	public void setAnchorStorage(SettingsStorage storage) {
        fAnchorStorage = storage;
    }

    public void setSnapshotStorage(SettingsStorage storage) {
        fStorage = storage;
    }
	/**
	 * Switches to modified mode and resets the pass as a side effect, then reports whether at
	 * least one item is pending.
	 */
	public boolean isModifiedRecords() throws DatabaseException {
		try {
			return getModifiedRecords().items(accountName).hasMoreElements();
		} catch (OperationCancelledException e) {
			throw new DatabaseException(e.getMessage(), e);
		}
	}
	public int getRecordsCount() {
		int totalItems = getDAO().getTotalItems();
		log.logDebug(LOG_TAG, "total records count is %d", totalItems);		
		return totalItems;
	}
	
	public int getGroupsCount() {
		int totalItems = 0;
		if(isgroupSupported)
		{	
			 totalItems = getMobileGroupDAO().getTotalItems();
			 log.logDebug(LOG_TAG, "total records count is %d" + totalItems);
		}
		return totalItems;
	}
	
	/**
	 * Drains a fresh modified pass, counting every item and taking one back for each group id: 5
	 * items, 2 of them prefixed "g", give 3.
	 */
	public int getModifiedCount(String accountName) throws DatabaseException {
		int modifiedRecordCount = 0;
		DatabaseEnumeration modifiedRecords = getModifiedRecords().items(accountName);
		try {
			while(modifiedRecords.hasMoreElements()) {
				modifiedRecordCount++;
				DatabaseItem item = modifiedRecords.nextElement();
				if(item.getId().startsWith(GROUPS_ID_PREFIX)) {
					modifiedRecordCount--;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DatabaseException(e.getMessage(), e);
		}		
		log.logDebug(LOG_TAG, "modified records count is %d ", modifiedRecordCount);
		return modifiedRecordCount;
	}

	/**
	 * Walks a new modified enumeration without calling items, so the lookahead and cache carry
	 * over, and adds group hits onto fpendingGroupCount without resetting it first.
	 */
	public int getModifiedRecordsCount() throws DatabaseException {
		getDAO().initNativeEnum(true, true);
        if(isgroupSupported)
        	getMobileGroupDAO().initNativeEnum(true, true);
        DatabaseEnumeration modifiedRecordsEnumeration = new AndroidDatabaseModifiedItemsEnumeration(this);
		int modifiedRecordCount = 0;
		try {
			while(modifiedRecordsEnumeration.hasMoreElements()) {
				modifiedRecordCount++;
				DatabaseItem item =  modifiedRecordsEnumeration.nextElement();
				if(item.getId().startsWith(GROUPS_ID_PREFIX)) {
					modifiedRecordCount--;
					fpendingGroupCount++;
				}
			}
		} catch (Exception e) {
			throw new DatabaseException(e.getMessage(), e);
		} 
		
		log.logDebug(LOG_TAG, "modified records count is %d ", modifiedRecordCount);
		return modifiedRecordCount;
	}
	/**
	 * Resets the group count first, then counts only ids with the group prefix over a new modified
	 * enumeration.
	 */
	public int getModifiedGroupsCount() throws DatabaseException {
		fpendingGroupCount = 0;
		getDAO().initNativeEnum(true, true);
        if(isgroupSupported)
        	getMobileGroupDAO().initNativeEnum(true, true);
        DatabaseEnumeration modifiedRecordsEnumeration = new AndroidDatabaseModifiedItemsEnumeration(this);	
		try {
			while(modifiedRecordsEnumeration.hasMoreElements()) {
				DatabaseItem item =  modifiedRecordsEnumeration.nextElement();
				if(item.getId().startsWith(GROUPS_ID_PREFIX)) 
					fpendingGroupCount++;
			}
		}
		 catch (Exception e) {
			throw new DatabaseException(e.getMessage(), e);
		} 		
		log.logDebug(LOG_TAG, "modified Groups count %d", fpendingGroupCount);
		return fpendingGroupCount;
	}

	/**
	 * Returns seven strings: last sync time, last sync status, total records, pending, backed-up,
	 * total groups and pending groups. Pending and backed-up counts are recounted only when
	 * fToRefetch or bRefetch is set, otherwise the stored values are reused. All counters and the
	 * flag, unchanged, are then saved to the account's preferences.
	 */
	public String[] getDataclassStatistics(boolean bRefetch, String accountName)
    {
		log.logDebug(LOG_TAG, "getDataclassStatistics (%b), %b ,accountName is %s", bRefetch, fToRefetch, accountName);
		
		String[] strValues = new String[7];
	         try {   	
				if (fToRefetch || bRefetch) {
					fPendingCount = getModifiedRecordsCount();
				}
					// Runs even when nothing was recounted, reporting the count loaded at open or
					// from the last recount.
					strValues[3] = String.valueOf(fPendingCount);
	         } catch (DatabaseException dex) {
	        	 log.logError(LOG_TAG, "dex " + dex.getMessage()+dex);
	         } catch (Throwable throwable) {
	        	 throwable.printStackTrace();
	         } 
	    Cursor cursor = getDataClassStatisticsCursor(determineDBAccountName(accountName));
	    if (cursor != null) {
	         cursor.moveToFirst();
	    }
	    // With no statistics row the first two entries stay null.
	    if (cursor != null && cursor.getCount() > 0) {
	         strValues[0] = cursor.getString(0);
	         strValues[1] = cursor.getString(1);
	    }
	    if (cursor != null) {
	         cursor.close();
	    }
	    if (fToRefetch || bRefetch ) {
	       try {
				fBackedCount = getSyncedRecordsCount();
				ftotalGroupCount = getGroupsCount();
				// Resets the group count that getModifiedRecordsCount just raised, so the saved
				// pending-groups value is a fresh count.
				fpendingGroupCount = getModifiedGroupsCount();
			} catch (DatabaseException e) {
				log.logDebug(LOG_TAG, "dex = %s" + e.getMessage(), e);
			}
	      }    
	      strValues[2] = String.valueOf(getRecordsCount());
	      strValues[4] = String.valueOf(fBackedCount);
	  	strValues[5] = String.valueOf(ftotalGroupCount);
	  	strValues[6] = String.valueOf(fpendingGroupCount);
	  	log.logDebug(LOG_TAG,"last_sync_status = %s ,last_sync_time %s ,pending cnt is %s, backedupCount is %s ,total is %s , total Group Count is %s ,pending Group Count is %s ,fToRefetch is false" ,strValues[1],strValues[0],strValues[3],strValues[4],strValues[2],strValues[5],strValues[6]);
		try {
			AccountsSession accountsSession = (AccountsSession) fBundleContext.getService(AccountsSession.class.getName());
			Preferences p = accountsSession.getPreferences(fBundleContext, accountName );
			p.putBoolean(REFECTH_VALUE, fToRefetch);
			p.putInt(BACKEDUP_COUNT_VALUE, fBackedCount);
			p.putInt(PENDING_COUNT_VALUE, fPendingCount);
			p.putInt(TOTAL_GROUPS_VALUE,ftotalGroupCount);
			p.putInt(PENDING_GROUPS_VALUE,fpendingGroupCount);			
			p.save();
		} catch (IOException e) {
			e.printStackTrace();
		}		
     return strValues;   
    }

	/**
	 * Gives the account name for Google accounts and on non-tablets; a tablet with another account
	 * uses the stored phone number, which may be null.
	 */
	private String determineDBAccountName(String accountName) {
		if (isTheAccountTypeGoogle(accountName) || !isDeviceTypeTablet()) {
			return accountName;
		}
		return sessionPrefs.getString("phoneNumber", (String) null);
	}
    private Cursor getDataClassStatisticsCursor(String db_account_name) {
    	Cursor cursor = fContentResolver.query(
    			Dataclasses.DataclassStatistics.CONTENT_URI,
    			new String[] { "last_sync_time",
    					"last_sync_status" },
    					"account_name = ?",
    					new String[]{db_account_name}, null);
    	return cursor;
    }
	/**
	 * The backed-up count is the number of entries in the snapshot.
	 */
	public int getSyncedRecordsCount() throws DatabaseException {
		try {
			int count = fSnapshot.getSnapshotSize();
			log.logDebug(LOG_TAG, "synced records count is %s",count);
			return count;
		}
		catch(DataSnapshotException e) {
			throw new DatabaseException("failed to get synced records count", e);
		}
	}

	/**
	 * Splits the batch by content type, ignoring other types, and writes groups before contacts.
	 * Each item then gets a new checksum and snapshot entry, and on API 14 and up contacts also
	 * get their photo field filled and a photo snapshot entry. Checked failures escape unchecked
	 * through sneakyThrow.
	 */
	public void replace(Vector<DatabaseItem> items) {	
		log.logDebug(LOG_TAG, "replace vector called");
		Vector<DatabaseItem> cItem = new Vector<DatabaseItem>();
		Vector<DatabaseItem> mItem = new Vector<DatabaseItem>();
		for(DatabaseItem item : items) {
			if(item.getContentType().equals("text/x-vcard")) {
				cItem.add(item);
			}else if(item.getContentType().equals("text/x-f1-mobilecontactgroup")) {
				mItem.add(item);
			}
		}		
		//Replaces Groups
		if(mItem.size() != 0)
			getMobileGroupDAO().replace(mItem);
		// Replaces contacts
		if(cItem.size() != 0){
			log.logInfo(LOG_TAG, "dao replace contactitem  called");
			getDAO().replace(cItem);
		}
		
		for(DatabaseItem mgrpItem: mItem){
			try {
				updateItemCrc((AndroidDatabaseItem)mgrpItem);
				updateSnapshot(mgrpItem);
			} catch (DatabaseException e) {
				throw sneakyThrow(e);
			}			
		}
		for(DatabaseItem databaseItem: cItem){
			try {
				updateItemCrc((AndroidDatabaseItem)databaseItem);
				// Update the version in the snapshot if item's crc has changed.
				if ( databaseItem.getId() != null )
				{
					// The stored long holds the checksum in its low 32 bits and a version in its
					// high 32: a value of (3 << 32) + 2748 means checksum 2748, version 3, and a
					// new checksum bumps the version to 4.
					Long value = fSnapshot.getCrc(databaseItem);
					if ( value != null )
					{
						int crc = value.intValue();
						int version = (int)(value>>32);
						if ( crc != ((AndroidDatabaseItem)databaseItem).getCrc() )
						{
							fSnapshot.updateVersion(databaseItem.getId(), version + 1);
						}
					}
					
				}
				log.logInfo(LOG_TAG, "update  snap  shot  called");
				updateSnapshot(databaseItem);
				if(Build.VERSION.SDK_INT >= 14) {
					fAndroidDAO.fillCurrentDatabaseItemWithPhotoField((AndroidDatabaseItem) databaseItem);
					if(databaseItem.getPhotoField() != null) {
						updatePhotoSnapshot((AndroidDatabaseItem)databaseItem);
					}
				}
			}  catch (DatabaseException e) {
				throw sneakyThrow(e);
			}
		}
		// Counts every item passed in, including those of ignored types.
		notifyDatabaseObserver(items.size());
	}


	/**
	 * Same split and order as the batch replace; a photo snapshot entry is written only for
	 * contacts already marked as having a photo.
	 */
	public void add(Vector<DatabaseItem> items) {
		Vector<DatabaseItem> cItem = new Vector<DatabaseItem>();
		Vector<DatabaseItem> mItem = new Vector<DatabaseItem>();
		for(DatabaseItem item : items) {
			if(item.getContentType().equals("text/x-vcard")) {
				cItem.add(item);
			}else if(item.getContentType().equals("text/x-f1-mobilecontactgroup")) {
				mItem.add(item);
			}
		}	

		if(mItem.size() != 0)
			getMobileGroupDAO().add(mItem);
		if(cItem.size() != 0)
		{
			getDAO().add(cItem);			
		}		
		for(DatabaseItem albItem: mItem){
			try {
				updateItemCrc((AndroidDatabaseItem)albItem);
				updateSnapshot(albItem);
			} catch (DatabaseException e) {
				throw sneakyThrow(e);
			}			
		}
		for(DatabaseItem adbItem: cItem){
			try {
				updateItemCrc((AndroidDatabaseItem)adbItem);
				updateSnapshot(adbItem);
				if(Build.VERSION.SDK_INT >= 14 && ((AndroidDatabaseItem) adbItem).photoExist()) {
					fAndroidDAO.fillCurrentDatabaseItemWithPhotoField((AndroidDatabaseItem) adbItem);
	    			updatePhotoSnapshot((AndroidDatabaseItem)adbItem);
				}
			} catch (DatabaseException e) {
				throw sneakyThrow(e);
			}			
		}
		notifyDatabaseObserver(items.size());
	}

	/**
	 * Removes native records by type, then the snapshot and photo entries of every item by target
	 * and photo id. Any failure is logged and swallowed, so later items are left untouched and the
	 * caller sees no error.
	 */
	public void delete(Vector<DatabaseItem> items) {
		Vector<DatabaseItem> cItem = new Vector<DatabaseItem>();
		Vector<DatabaseItem> mItem = new Vector<DatabaseItem>();
		try {
			for(DatabaseItem item : items) {
				if(item.getContentType().equals("text/x-vcard")) {
					cItem.add(item);
				}else if(item.getContentType().equals("text/x-f1-mobilecontactgroup")) {
					mItem.add(item);
				}
			}
			if(mItem.size() != 0)
				getMobileGroupDAO().delete(mItem);
			if(cItem.size() != 0)
			{
				getDAO().delete(cItem);			
			}	
			for(DatabaseItem dbItem: items){
				try {
					deleteSnapshot(dbItem.getTarget());
					deletePhotoSnapshot(dbItem.getPhotoId());
					notifyDatabaseObserver(-1);
				} catch (DatabaseException e) {
					throw e;
				}			
			}
			}
			catch (Exception e) {
				log.logError(LOG_TAG, "Exception in Batch delete Message is %s ,excption is " ,e.getMessage(), e.toString());
			} finally 
			{
				log.logError(LOG_TAG, "Finally in Batch delete");
			}
	}

	/**
	 * Only non-null arguments are applied, so null leaves the new item's default for that value.
	 */
	public DatabaseItem create(String target, byte[] content, String contentType, String signature) throws DatabaseException {
		AndroidDatabaseItem item = new AndroidDatabaseItem(this);
        if(contentType != null)
            item.setContentType(contentType);
        if(content != null)
            item.setBinaryValue(content);
        if(target != null)
            item.setTarget(target);
        return item;
    	
	}
    private void setMobileGroupCodec(VersitCodecContactGroup mobileGroupCodec) {
		fMobileGroupCodec = mobileGroupCodec;
	}
	private void setMobileGroupDAO(AndroidDAO mobileGroupDAO) {
		fmobilegroupDAO = mobileGroupDAO;
	}
	
	public AndroidDAO getMobileGroupDAO() {
		return fmobilegroupDAO;
	}

	protected void deleteMobileGroupNativeItem(String id) {
		if(isgroupSupported)
			getMobileGroupDAO().deleteNativeItem(id);
	}
	
	/**
	 * Only the first field with id 501 counts: the item is marked, its photo field is set, and the
	 * full item is cached under its photo id.
	 */
	private void checkForPhotoItem(AndroidDatabaseItem databaseItem)
	{
		for(Enumeration<DatabaseField> field = databaseItem.getFields().elements();field.hasMoreElements();)
		{
			DatabaseField databasefield = field.nextElement();
			if(databasefield.getId()==501) {
				databaseItem.setPhotoexistance(true);
				databaseItem.setPhotoField(databasefield);
				fCrcCache.put(databaseItem.getPhotoId(),databaseItem);
				break;
			}
		}
	}

	/**
	 * Removes every field with id 501 and clears the photo mark, changing and returning the same
	 * item.
	 */
	public AndroidDatabaseItem removePhotoField(AndroidDatabaseItem databaseItem){
		Vector<DatabaseField> databaseFields = new Vector<DatabaseField>();
		// Create a new Field vector to get rid of photo field
		for(Enumeration<DatabaseField> fields = databaseItem.getFields().elements();fields.hasMoreElements();)
		{
			DatabaseField field = fields.nextElement();
			if (field.getId()!= 501)
				databaseFields.addElement(field);
		}
		databaseItem.setPhotoexistance(false);
		databaseItem.setFields(databaseFields);
		return databaseItem;
	}


public String getAccountName() {
	return accountName;
} 

public BundleContext getBundleContext() {
	return fBundleContext;
}

	public void deleteTempCache() {
	}

	/**
	 * Reads a flag from the named shared preferences file; the local variable hides the
	 * sessionPrefs field.
	 */
	public boolean isAddressBookApiEnabled() {
		SharedPreferences sessionPrefs = androidContext.getSharedPreferences("ch_prefs",Context.MODE_PRIVATE);
		return sessionPrefs.getBoolean("wsg_cloud_view_enabled", false);
	}
	

	/**
	 * Needs sessionPrefs, which exists only once open has run.
	 */
	final boolean isDeviceTypeTablet() {
		return sessionPrefs.getBoolean("device_tablet_type", false);
	}

	final boolean isTheAccountTypeGoogle(String accountName) {
		return accountName != null ? accountName.contains("@gmail") : false;
	}

	// Rethrows a checked exception from methods whose signatures do not declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original checked exception propagates as is; the
		// RuntimeException return type lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
