/*
 * Adapts the device's Android contacts provider to the sync engine's PIMList interface. The
 * constructor reads flags from the options map, snapshots the current display names, builds the
 * set of supported properties and creates one DefaultRawIdEnumeration that is reused for every
 * listing. getItemIds primes that enumeration, and each row it reads comes back through
 * getVersionAndId. In raw-contacts mode that call also records the row's account under a hash,
 * which getItem later uses to attach a server account id to the BContact it builds. Writes collect
 * in a BatchModeCollector, which getBatchModeResult commits and then replaces.
 */
package com.minonia.vox.android.coreservicestransfer.transfer.server.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;
import com.minonia.vox.android.coreservicestransfer.sync.client.connector.BConnectorFactory;
import com.minonia.vox.android.coreservicestransfer.sync.client.devices.DeviceFactory;
import com.minonia.vox.android.coreservicestransfer.sync.client.devices.android.AndroidDevice;
import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.IBatchModeCollector;
import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.IBatchModeCollector.BatchModeResult;
import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.TSyncId;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.ISyncIdEnumeration;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.ListIAdditionalPIM;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.IFields;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.PIMException;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.PIMItem;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.PIMList;
import com.minonia.vox.android.coreservicestransfer.tools.BUtils;
import com.minonia.vox.android.coreservicestransfer.tools.VersionTools;
import com.minonia.vox.android.coreservicestransfer.tools.account.AccountController.AccountControllerMode;
import com.minonia.vox.android.coreservicestransfer.tools.account.AccountController.IAccountController;
import com.minonia.vox.android.coreservicestransfer.tools.account.AccountTools;
import com.minonia.vox.android.coreservicestransfer.tools.account.ContactAccount;
import com.minonia.vox.android.coreservicestransfer.tools.database.BatchModeCollector;
import com.minonia.vox.android.coreservicestransfer.transfer.client.Contact;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Android Implementation of PIMList interface.
 */
public class BContactList implements PIMList {

   // verbose logging stays off
   private static final boolean logEnabled = CoreConfig.enabledByDefault && false;
   
   /**
    * Raw contact URI taken from the account controller in the constructor; if the controller fails
    * to supply it, construction stops with an IOException.
    */
   protected Uri rawContactUri;
   /**
    * Within this class only setEnabled writes this flag and only isReadable reads it.
    */
   protected boolean batchMode;
   protected int[] propertyIds;
   protected SparseBooleanArray supportedProperties;
   /**
    * Last type passed to getItemIds; the same value becomes the enumeration's mode, where 0 reads
    * ids only and any other value loads full contacts.
    */
   protected int syncType;
   /**
    * Created lazily by getItemIds, once, when the type is 1 and the controller runs in native
    * mode; it stays null otherwise.
    */
   protected ArrayList<Long> nativeIds;
   protected String dbName;
   /**
    * Maps an account hash to its account. getVersionAndId fills it row by row during raw-contacts
    * listings and getItem reads it; entries are added or overwritten but never removed.
    */
   protected Map<Long, ContactAccount> accountsById;
   /**
    * getBatchModeResult replaces this collector with a fresh one after each commit, so callers
    * must fetch it again through getBatchCollector rather than keep an old reference.
    */
   protected BatchModeCollector batchCollector;
   protected Context context;
   protected Map<String, String> options;
   protected int connectorType;
   protected ListIAdditionalPIM additionalPim;
   protected boolean usePhotoFull;
   /**
    * True only in native controller mode; it makes addSyncAdapterParam tag URIs as sync-adapter
    * calls.
    */
   protected boolean syncAdapter = false;
   protected boolean manageEmptyPhone = true;
   /**
    * True only in raw-contacts controller mode; it turns on account tracking in getVersionAndId
    * and getItem, and it keeps property 1410 supported.
    */
   protected boolean rawContactsMode = false;
   protected boolean includeEmptyAccount = false;
   protected long lastId = -1;
   protected IAccountController accountController;
   /**
    * getItemIds hands out this single enumeration; each call re-primes and returns the same
    * object, so two listings cannot run side by side.
    */
   private ISyncIdEnumeration idEnumeration;

   /**
    * options must not be null, since several keys are read from it directly; a missing key keeps
    * the default noted below.
    */
   public BContactList(IAccountController accountController, int connectorType, Context context,
         Map<String, String> options, ListIAdditionalPIM additionalPim) throws IOException {
      super();
      this.context = context;
      this.connectorType = connectorType;
      this.accountController = accountController;
      this.options = options;
      this.additionalPim = additionalPim;
      this.accountsById = new HashMap<Long, ContactAccount>();

      String strIncludeEmptyAccount = this.options.get("includeEmptyAccount");
      // parseBoolean returns false for null or for any text other than "true", so a missing option
      // leaves empty accounts out.
      this.includeEmptyAccount = Boolean.parseBoolean(strIncludeEmptyAccount);
      // Runs a contacts query during construction. The names are never refreshed, so
      // isKnownDisplayName only knows contacts that exist at this point.
      this.loadDisplayNames(context);
      
      // manageEmptyPhoneType set per option, default is => true
      String strManageEmptyPhone = this.options.get("manageEmptyPhoneType");
      // Only a non-empty value overrides the default of true; "false" or any other text turns it
      // off.
      if(!TextUtils.isEmpty(strManageEmptyPhone)) {
         this.manageEmptyPhone = Boolean.parseBoolean(strManageEmptyPhone); 
      }
      
      this.usePhotoFull = true;
      String strUsePhotoFull = this.options.get("usePhotoFull");
      if(!TextUtils.isEmpty(strUsePhotoFull)) {
         this.usePhotoFull = Boolean.parseBoolean(strUsePhotoFull);
      }

      // Both mode flags must be set before initSupportedProperties, which reads rawContactsMode to
      // decide whether to drop property 1410.
      this.rawContactsMode = this.accountController.getMode() == AccountControllerMode.MODE_RAWCONTACTS;
      
      this.syncAdapter = this.accountController.getMode() == AccountControllerMode.MODE_NATIVE;

      // An explicit DbName option wins; otherwise the name comes from the connector type.
      String dbName = options.get("DbName");
      if (!TextUtils.isEmpty(dbName)) {
         this.dbName = dbName;
      } else {
         this.dbName = BConnectorFactory.getDbNameForType(this.connectorType);
      }

      initSupportedProperties();

      batchCollector = new BatchModeCollector(context, ContactsContract.AUTHORITY);
      try {
         // A failure here is rethrown as IOException, the only checked exception the constructor
         // declares.
         rawContactUri = this.accountController.getRawContactUri();
      } catch (PIMException e) {
         Log.e(CoreConfig.logTag, "BContactList - BContactList: error while retrieving raw contact URI", e);
         throw new IOException("Bad raw contact URI");
      }
      
      // Created last because the enumeration keeps a reference to this list and later reads its
      // controller and flags.
      idEnumeration = new DefaultRawIdEnumeration(context, this); 
   }

   public final IAccountController getAccountController() {
	   return this.accountController;
   }
   
   @Override
   public final boolean isEmpty() {
      return rawContactsMode;
   }

   @Override
   public final Object getNativeList() {
      return context;
   }

   @Override
   public final boolean isReadable() {
      return batchMode;
   }

   @Override
   public final void setEnabled(boolean mode) {
      batchMode = mode;
   }

   @Override
   public final void open() {
   }

   /**
    * Fixed limits per field: the listed ids give 5, 2, 0 or 1, and any other id falls back to 4.
    */
   @Override
   public final int getFieldLimit(int fieldId) {
      int ret;
      switch (fieldId) {
      case 100:
      case 103:
      case 106:
      case 109:
      case 114:
      case 125:
      case 126:
         ret = 5;
         break;

      case 101:
      case 118:
         ret = 2;
         break;

      case 110:
         ret = 0;
         break;

      case 1315:
         ret = 1;
         break;

      default:
         ret = 4;
      }
      return ret;
   }

   @Override
   public final String getName() {
      return null;
   }

   /**
    * Returns a fixed array of ids for each listed field and null for any other field, so callers
    * must check for null.
    */
   @Override
   public final int[] getFieldIdsFor(int fieldId) {
      int[]ids;
      switch (fieldId) {
      case 100:
         ids = new int[] { 32, 8, 512 };
         break;
      case 103:
         ids = new int[] { 8, 512, 32, 16, 131072 };
         break;
      case 107:
         ids = new int[] { 1, 2, 4, 8, 16, 131072 };
         break;
      case 110:
         ids = new int[] { 1, 2 };
         break;
      case 114:
         ids = new int[] { 8, 12, 512, 516, 528, 576, 4608, 32, 36, 131072, 1, 2, 16, 64, 1024, 2048, 4096, 8192,
               16384, 32768, 65536 };
         break;
      case 117:
         ids = new int[] { 8, 512, 32 };
         break;
      case 125:
         ids = new int[] { 1, 2, 4, 8, 16, 64, 128, 512, 1024, 2048, 4096, 8192, 16384, 32768, 131072 };
         break;
      case 126:
         ids = new int[] { 32, 131072 };
         break;
      case 1100:
         ids = new int[] { 1048584, 8388616, 67108872, 1073741832, 536870920, 268435464, 2097160, 4194312,
               -2147483640, 1049088, 8389120, 67109376, 1073742336, 536871424, 268435968, 2097664, 4194816,
               -2147483136, 1048608, 8388640, 67108896, 1073741856, 536870944, 268435488, 2097184, 4194336,
               -2147483616 };
         break;
      default:
         ids = null;
         break;
      }
      return ids;
   }

   /**
    * Starts from BContact.supportedKeys with every key marked true. Outside raw-contacts mode key
    * 1410 is deleted again, so isFieldSupported reports false for it, as it does for any key not
    * in the list.
    */
   private void initSupportedProperties() {
      propertyIds = BContact.supportedKeys;
      supportedProperties = new SparseBooleanArray(propertyIds.length);
      for (int id : propertyIds) {
         supportedProperties.put(id, true);
      }
      if (!rawContactsMode) {
         supportedProperties.delete(1410);
      }
   }

   @Override
   public final boolean isOpen() {
      return false;
   }

   @Override
   public final boolean isFieldSupported(int fieldId) {
      return supportedProperties.get(fieldId);
   }

   @Override
   public final Enumeration<TSyncId> getItemIds(int type, IFields fields) throws PIMException {
      // Resetting the controller's account server ids means each listing starts without ids cached
      // from an earlier one.
      syncType = type;
      accountController.resetAccountServerIds();
      if ((nativeIds == null) && (syncType == 1) && (accountController.getMode() == AccountControllerMode.MODE_NATIVE)) {
    	  nativeIds = new ArrayList<Long>();
      }
      // Passing the type through sets the enumeration's mode. The query itself runs inside
      // prepareItem only when no cursor is open, so a listing still in progress keeps its rows.
      idEnumeration.prepareItem(syncType, fields, this.additionalPim);
	return idEnumeration;
   }

   /**
    * Fixed states per field; any id not listed gives 0.
    */
   @Override
   public final int getFieldState(int fieldId) {
      int ret;
      switch (fieldId) {
      case 100:
          ret = 7;
          break;

      case 103:
      case 109:
      case 114:
      case 125:
      case 126:
          ret = 1;
          break;

      case 106:
          ret = 5;
          break;

      default:
          ret = 0;
      }
      return ret;
   }

   /**
    * Id -1 asks BContact for a new, unsaved contact; a PIMException is logged and turned into a
    * null return.
    */
   public final Contact createContact() {
      Contact contact;
      try{
         contact = newContact(-1);
      }
      catch (PIMException e) {
    	  Log.e(CoreConfig.logTag, "BContactList -  createContact", e);  	  
    	  contact = null;
      }
      return contact;
   }

   private Contact newContact(long id) throws PIMException {
      return new BContact(context, id, this);
   }

   @Override
   public final int getItemCount() throws PIMException {
      // Runs the raw contacts query if no cursor is open. When nothing matches, the cursor has
      // already been closed, so the count comes back as -1 rather than 0.
      int count = idEnumeration.getSize();

      if (CoreConfig.enabledByDefault) Log.d(CoreConfig.logTag, "BContactList - count() # of contacts: " + count);

      return count;
   }

   /**
    * Builds a BContact for the given id and loads the requested fields. A null id gives -1, which
    * makes a new contact; a non-numeric id throws NumberFormatException, which is not caught here.
    * Any PIMException, including those from the account checks, is logged and the method returns
    * null.
    */
   @Override
   public final PIMItem getItem(TSyncId id, boolean bBatchMode, IFields fields) {
      Contact contact;
      try {
         long pimId = -1;
         if (id != null) {
            pimId = Long.parseLong(id.getId());
         }
         if (CoreConfig.enabledByDefault) {
        	 Log.d(CoreConfig.logTag, "BContactList - SYNC - getContact - Id = "
                 + pimId);
         }

         contact = newContact(pimId);
         if (rawContactsMode) {
        	 if (id != null) {
        		 // This is the hash stored by getVersionAndId, so the account lookup can only
        		 // succeed for ids that came from a raw-contacts listing of this instance.
        		 long pimAccountId = id.getAccountId();
        		 if (this.accountsById == null) {
        			 // No sync account set to the contact
        			 Log.w(CoreConfig.logTag, "BContactList - SYNC - getContact - Map of ContactAccount is null for id = " + pimId);
        			 throw new PIMException("No sync account", 12);
        		 }
				// Example: a row listed with account hash 42 finds its ContactAccount here. An id
				// whose hash was never listed yields null; that fails only in batch mode and
				// otherwise leaves the contact without a sync account id.
				ContactAccount contactAccount = accountsById.get(pimAccountId);
				if (contactAccount != null) {
					// A known account must map to a non-empty server id, whether or not batch mode
					// is on.
					String accountId = this.accountController.getAccountServerId(contactAccount.getName(), contactAccount.getType());
					if (CoreConfig.enabledByDefault) {
						Log.d(CoreConfig.logTag, "BContactList - SYNC - getContact - Account Server Id = " + pimAccountId);
					}
			        if (TextUtils.isEmpty(accountId)) {
			        	throw new PIMException("Contact has unknown sync account server ID", 12);
			        }
			        ((BContact)contact).setSyncAccountId(accountId);
				}
				else if (bBatchMode) { // require sync account
        			// No sync account found
        			 Log.w(CoreConfig.logTag, "BContactList - SYNC - getContact - ContactAccount is null for id = " + pimId);
        			 throw new PIMException("Sync account not found", 12);
				}
        	 }
         }
         // Both modes load the requested fields now; the contact has no lazy loading.
         if (bBatchMode) {
            ((BContact)contact).reload(fields);
         } else {
            ((BContact)contact).reload(fields);
         }
      } catch (PIMException e) {
    	 contact = null;
         Log.e(CoreConfig.logTag, "BContactList - getItem ", e);  
      }

      return contact;
   }

   /**
    * In native mode the query parameter caller_is_syncadapter=true is appended, so the contacts
    * provider treats the operation as coming from a sync adapter; in other modes the URI is
    * returned unchanged.
    */
   protected final Uri addSyncAdapterParam(Uri raw) {
      return syncAdapter ? raw.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build() : raw;
   }

   @Override
   public final boolean isSearchable() {
      return accountController.getMode() == AccountControllerMode.MODE_NATIVE;
   }

   /**
    * Only field 1400 is reported as writable.
    */
   @Override
   public final boolean isWritable(int fieldId) {
      boolean ret;
      switch (fieldId) {
      case 1400:
         ret = true;
         break;

      default:
         ret = false;
      }
      return ret;
   }

   private static boolean isAndroidDevice(int fieldId) {
      DeviceFactory.getInstance();
      return AndroidDevice.isSupportedField(fieldId);
   }

   /**
    * Returns the field's state from getFieldState only when AndroidDevice supports the field and
    * the type is 1400; every other case gives -1.
    */
   @Override
   public final int countItems(int fieldId, int type, IFields fields) {
      int ret;
      if (isAndroidDevice(fieldId)) {
         ret = getFieldState(fieldId);
         switch (type) {
         case 1400:
            break;
         default:
            ret = -1;
            break;
         }
      } else {
         ret = -1;
      }
      return ret;
   }

   /**
    * Returns the type 1400, not a count, when the id is an AndroidDevice field and the fields
    * object supports 1400 at index 0; otherwise it returns -1.
    */
   @Override
   public final int getItemCountFor(int id, IFields fields) {
      int type;
      if (isAndroidDevice(id)) {
         if (fields.isSupported(1400, 0)) {
            type = 1400;
         } else {
            type = -1;
         }
      } else {
         type = -1;
      }
      return type;
   }

   public final IBatchModeCollector getBatchCollector() {
      return batchCollector;
   }

   @Override
   public final void close() {
      if (VersionTools.getSdkVersion() < 5) {
      }
   }

   @Override
   public final BatchModeResult getBatchModeResult() {
      // Commit first, then start a new collector, so operations queued after this call go into a
      // separate batch.
      BatchModeResult result = batchCollector.commit();
      batchCollector = new BatchModeCollector(context,  ContactsContract.AUTHORITY);
      // the additional PIM batch is only ended here when nothing was committed
      boolean commit = result != null && result.values != null && result.values.size() > 0;
      // Example: a commit that returns null or an empty values list leaves commit false, so
      // batchModeEnd2 runs on the additional PIM if one was given.
      if (this.additionalPim != null && !commit) {
         this.additionalPim.batchModeEnd2();
      }
      return result;
   }

   /**
    * Delegates to the controller, which maps an account name and type to the account's server id.
    */
   public final String getAccountKey(String accountName, String accountType) {
      return accountController.getAccountServerId(accountName, accountType);
   }

   /**
    * Reads one row of BContact.rawContactProjection. Column 0 is the raw contact id, 1 the starred
    * flag and 2 the sync version; in raw-contacts mode, 3 and 4 are the account name and type. The
    * timestamp is always 0.
    */
   public final TSyncId getVersionAndId(BContactList list, Cursor cursor) {

	  if (CoreConfig.enabledByDefault) {
		  Log.d(CoreConfig.logTag, "BContactList - SYNC - getVersionAndId");
	  }
      int syncVersion = cursor.getInt(2);
      long id = cursor.getLong(0);
      long timestamp = 0;
      int starred = cursor.getInt(1);
      // BUtils.packBytes folds the sync version and the starred flag into the single int that the
      // TSyncId carries as its version.
      int version = BUtils.packBytes(syncVersion, starred);
      if (logEnabled) {
    	  Log.d(CoreConfig.logTag, "BContactList - SYNC - getVersionAndId - Version = " + syncVersion + " Starred = " + starred + " HashCode = " + version);
      }
      long accountId = 0;
      TSyncId ret = new TSyncId(Long.toString(id), timestamp, version);
      
      // rawContactsMode is read from the list argument, but accounts are stored in this instance's
      // map; the only caller shown passes this list itself.
      if (list.rawContactsMode) {
         String accountName = cursor.getString(3);
         String accountType = cursor.getString(4);
         if (CoreConfig.enabledByDefault) {
        	 Log.d(CoreConfig.logTag, "BContactList - SYNC - getVersionAndId - Account name = " + accountName + " type = " + accountType);
         }
         ContactAccount contactAccount = new ContactAccount(this.context, accountName, accountType);
         // The account's hash becomes its local id, and a later row with the same hash overwrites
         // the map entry.
         accountId = AccountTools.getAccountHash(contactAccount);
         if (CoreConfig.enabledByDefault) {
        	 Log.d(CoreConfig.logTag, "BContactList - SYNC - getVersionAndId - Account LocalId = " + accountId);
         }
         this.accountsById.put(Long.valueOf(accountId), contactAccount);
         
         ret.setAccountId(accountId);
      }
      return ret;
   }

   /**
    * Exact, case-sensitive match against the names loaded at construction; null or empty names are
    * never known.
    */
   public final boolean isKnownDisplayName(String displayName) {
	   return !TextUtils.isEmpty(displayName) && this.displayNames != null &&
			   this.displayNames.contains(displayName);
   }

   private List<String> displayNames = null;
   
	/**
	 * Fills displayNames from the Contacts table, one entry per row. A null cursor leaves the list
	 * empty, and names that the provider returns as null are stored as null.
	 */
	private void loadDisplayNames(Context context) {
		// load display names
		displayNames = new ArrayList<String>();

		final Cursor dnCursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);

		final int c = (dnCursor != null) ? dnCursor.getCount() : 0;
		if (c > 0) {
			if (dnCursor != null) {
				while (dnCursor.moveToNext()) {
					String s = dnCursor.getString(0);
					displayNames.add(s);
				}
			}
			// The cursor is closed on both branches, so it is released even when it has no rows.
			dnCursor.close();
		} else if (dnCursor != null) {
			dnCursor.close();
		}
	}
	
}
