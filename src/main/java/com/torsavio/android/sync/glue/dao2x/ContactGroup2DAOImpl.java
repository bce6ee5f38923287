/*
 * Writes contact groups to the Android contacts provider in batches and reads them back through a
 * ContactGroupsCursor. open(accountName) has to run first: it stores the account name used by the
 * cursor and picks fWriteAccount, and addToBatch throws when that account is null. add, replace
 * and delete each turn items into ContentProviderOperations in the shared fBatchOperations list
 * and apply it through applyBatch whenever the next item would push it past 490 operations.
 * Afterwards they rewrite each item's id. Field 503, the group title, is the only field written or
 * reported as supported.
 */
package com.torsavio.android.sync.glue.dao2x;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.torsavio.android.Session;
import com.torsavio.android.sync.glue.dao.AccountToSync;
import com.torsavio.android.sync.glue.dao.AndroidDAO;
import com.torsavio.android.sync.glue.database.AndroidDatabaseItem;
import com.torsavio.dsp.framework.BundleActivator;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.service.prefs.Preferences;
import com.torsavio.syncml.sdk.database.DatabaseException;
import com.torsavio.syncml.sdk.database.DatabaseField;
import com.torsavio.syncml.sdk.database.DatabaseItem;
import com.torsavio.syncml.sdk.database.DatabaseSupportedField;

import java.util.ArrayList;
import java.util.Vector;

public class ContactGroup2DAOImpl implements AndroidDAO, BundleActivator {
	
	/**
	 * addToBatch stamps this version on every group it queues for insertion.
	 */
	private static final int INITIAL_GROUP_VERSION = 1;	// We always set version 1 to all los items
	/**
	 * Scratch values shared by the batch helpers; each clears it first so values from the previous
	 * item are not carried into the next operation.
	 */
	private ContentValues fValues = new ContentValues();
	private String customer = "";
	private Context fAndroidContext;
	private ContentResolver fContentResolver;
	private MappingProcessor2 fMappingProcessor;
	private ContactGroupsCursor fGroupCursor;
	
	/**
	 * Pending operations shared by add, replace and delete; each clears it on entry, after every
	 * flush and on exit.
	 */
	private ArrayList<ContentProviderOperation> fBatchOperations = new ArrayList<ContentProviderOperation>();
	private Preferences sessionPrefs;
	private static final int MAX_QUERY_SIZE = 490; //max operations per batch
	
	/**
	 * The cursor is built last because it needs the mapping processor and this DAO, both of which
	 * must be set by then.
	 */
	public ContactGroup2DAOImpl(BundleContext context) {
		fAndroidContext = (Context) context.getService(Context.class.getName());
		customer = context.getProperty("customer");
		setContentResolver(fAndroidContext.getContentResolver());
		fMappingProcessor = (MappingProcessor2) context.getService(MappingProcessor2.class.getName());
		
		
		Session ses = (Session) context.getService(Session.class.getName());
		sessionPrefs = ses.getPreferences();
		
		fGroupCursor = new ContactGroupsCursor(fMappingProcessor, this, context);
	}

	@Override
	public void start(BundleContext context) {
	}

	@Override
	public void stop(BundleContext context) {
	}

	@Override
	public void deleteNativeItem(String itemLuid) {
		Uri.Builder uriBuilder = ContactsContract.Groups.CONTENT_URI.buildUpon();
		// Deletes only the group whose _ID equals itemLuid, binding the id as a selection
		// argument.
		getContentResolver().delete(uriBuilder.build(), ContactsContract.Groups._ID + "=?", new String[]{itemLuid});
	}

	@Override
	public DatabaseItem add(DatabaseItem item) {
		return null;
	}

	/**
	 * Queues one insert per item; before an item that would overflow the batch, the pending batch
	 * is applied, group ids from its results are appended to groupIds, and the batch restarts with
	 * that item. Ids are then matched to items by position, giving each item "g" plus its new
	 * group id.
	 */
	@Override
	public void add(Vector<DatabaseItem> items) {
		try {
			fBatchOperations.clear();
			ContentProviderResult[] result = null;
			Vector<String> groupIds = new Vector<String>();
			int size = items.size();
			for(int i = 0; i < size; i++){
				if(isMaxBatchSize(items.get(i))) { //flush the batch before it gets too large
					try {
						result = executeBatch(i-1, result);
						groupIds = findGroupId(result, groupIds);
						fBatchOperations.clear();
						addToBatch(items.get(i));
						
					} catch (DatabaseException e) {
						throw new DatabaseException(
								"ContactGroup2DAOimpl:Unable to add item in Batch ", e);
					}
					// Without results no ids can be assigned, so the items are left unchanged.
					if(result == null){
						return;
					}
					
				} else{
					addToBatch(items.get(i));
				}
			}
			if(!fBatchOperations.isEmpty()){
				try {
					result = executeBatch(size, result);
					groupIds = findGroupId(result, groupIds);
					fBatchOperations.clear();
				} catch (DatabaseException e) {
					throw new DatabaseException(
							"ContactGroup2DAOimpl to add item in Batch ", e);
				}
				if(result == null){
					return;
				}
			} 
			//Set the new group ids on all items.
			for(int i=0; i<size; i++){
				((AndroidDatabaseItem) items.get(i)).setId("g"+groupIds.get(i));
			}
			
			fBatchOperations.clear();
		} catch (DatabaseException e) {
			// The checked DatabaseException leaves unchanged even though this interface method
			// does not declare it.
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Appends, in result order, the row id parsed from each result URI whose path contains
	 * "groups"; results with a null uri are skipped. For example, a path ending in /groups/42
	 * appends "42".
	 */
	private Vector<String> findGroupId( ContentProviderResult[] result, Vector<String> groupIds){
		String cpUri = null;
		int cpUriSize = result.length;
		for(int pos = 0; pos < cpUriSize; pos++){
			if(result[pos].uri != null){
				cpUri= result[pos].uri.getPath();
				if (cpUri.contains("groups")) {
					groupIds.add(Long.toString(ContentUris.parseId(result[pos].uri)));
				}
			}
		}
		return groupIds;
	}
	
	/**
	 * An item counts as its field count plus one, or one when it has no fields. For example, with
	 * 489 operations pending, an item with one field gives 2 + 489 = 491, which exceeds 490 and
	 * triggers a flush.
	 */
	private boolean isMaxBatchSize(DatabaseItem dbItem){
		int currentSize = 0;
		if(dbItem.getFields() != null) {
			currentSize = dbItem.getFields().size() + 1;
		}
		else {
			currentSize = 1;
		}
		return (currentSize + fBatchOperations.size() > MAX_QUERY_SIZE);
	}

	@Override
	public void clear() {
		Uri.Builder uriBuilder = ContactsContract.Groups.CONTENT_URI.buildUpon();
		// Removes every group matching the cursor's account where-clause, then invalidates the
		// cursor so it does not return rows that were just deleted.
		fContentResolver.delete(uriBuilder.build(), fGroupCursor.getAccountsWhereStatement(), null);
		fGroupCursor.invalidate();
		
	}

	@Override
	public void close() {
		fGroupCursor.invalidate();
		fValues.clear();
	}

	@Override
	public void fillCurrentDatabaseItem(AndroidDatabaseItem item) {
	}

	@Override
	public void fillCurrentDatabaseItemWithPhotoField(AndroidDatabaseItem item) {
	}

	@Override
	public AndroidDatabaseItem getNextDatabaseItem() {
		// Relies on the account name stored by open; it is null before open runs.
		return fGroupCursor.getNextDatabaseItem(accountName);
	}
	
	private String accountName;

	@Override
	public AndroidDatabaseItem getNextDatabaseItemWithoutFields() {
		return null;
	}

	@Override
	public int getTotalItems() {
		// The resolver is pushed to the cursor on each call, since setContentResolver can replace
		// it after construction.
		fGroupCursor.setContentResolver(fContentResolver);
		return fGroupCursor.getTotalItems();
	}

	@Override
	public int getMaxItemSize() {
		return 0;
	}

	private AccountToSync fWriteAccount;
	@Override
	public AccountToSync getWriteAccount() {
		return fWriteAccount;
	}

	@Override
	public void initNativeEnum(boolean firstOption, boolean secondOption) {
		fGroupCursor.setContentResolver(fContentResolver);
		fGroupCursor.init(firstOption, secondOption, accountName);
	}

	@Override
	public boolean isUsingUtcDates() {
		return false;
	}

	@Override
	public void open(String accountName) {
		this.accountName = accountName;
		// Stays null when no write account matches, which makes any later add fail in addToBatch.
		fWriteAccount = findCorrectAccount(fMappingProcessor.getWriteAccounts());
	}

	@Override
	public DatabaseItem replace(String id, DatabaseItem item) {
		return null;
	}

	protected ContentResolver getContentResolver() {
		return fContentResolver;
	}

	public void setContentResolver(ContentResolver fContentResolver) {
		this.fContentResolver = fContentResolver;
	}

	/**
	 * Tries the write accounts in order and returns the first that qualifies: on a tablet device,
	 * unless the customer is "reliance", the first account renamed to the open account name;
	 * otherwise a preverified account, one with neither name nor type, or one matching a device
	 * account. Returns null when none qualifies or the array is empty.
	 */
	protected AccountToSync findCorrectAccount(AccountToSync[] writeAccounts){ 
		// Accounts registered on the device, used for the name and type matching below.
		Account[] accountsForTargetGroups = AccountManager.get(fAndroidContext).getAccounts();
		int numberWriteAccounts = writeAccounts.length;
		AccountToSync correctAccount = null;
		for(int i = 0 ; i < numberWriteAccounts ; i++){
			correctAccount = writeAccounts[i];
			
			if(sessionPrefs.getBoolean("device_tablet_type", false) && !"reliance".equals(customer)){
				
				
				correctAccount.setName(accountName);
				return correctAccount;
			}
			if(correctAccount.isPreverified()){
				return correctAccount;
			}
			if(correctAccount.getName() == null && correctAccount.getType() == null){
				return correctAccount;
			}
			for(int j = 0; j<accountsForTargetGroups.length; j++ ){
				// A device account must match on name and on type, where each is set; its name and
				// type are copied onto the write account.
				if((correctAccount.getName() == null || accountsForTargetGroups[j].name.equals(correctAccount.getName())) && (correctAccount.getType() == null || accountsForTargetGroups[j].type.equals(correctAccount.getType()))){
					correctAccount.setName(accountsForTargetGroups[j].name);
					correctAccount.setType(accountsForTargetGroups[j].type);
					return correctAccount;
				}
			}
		}
		return null; //No matching account found.
	}
	
	private String getGroupNameById(String id){
		
		// Integer.valueOf throws NumberFormatException when id is not numeric.
		Uri uri = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, Integer.valueOf(id).intValue());
		
		String[] projection = new String[] {
				ContactsContract.Groups.TITLE
		};

		Cursor cursor = fContentResolver.query(uri, projection, null, null, null);
		
		// Stays empty when the query returns no cursor or no row.
		String ret = "";
		
		if(cursor != null){
			try {
				if(cursor.moveToFirst())
					ret = cursor.getString(0);
			} finally {
				// The cursor is closed even when reading the title throws.
				cursor.close();
			}
		}
		
		return ret;
	}
	
	/**
	 * Applies every pending operation in one applyBatch call on the contacts authority; both
	 * provider exceptions are wrapped as DatabaseException so callers handle one type.
	 */
	private ContentProviderResult[] executeBatch(int batchCount, ContentProviderResult[] result)
			throws DatabaseException {
		ContentProviderResult[] batchResult = null;
		try {
			batchResult = fContentResolver.applyBatch(ContactsContract.AUTHORITY, fBatchOperations);
		} catch (RemoteException e) {
			throw new DatabaseException("ContactGroup2DAOImpl:Unable to Execute Batch ", e);
		} catch (OperationApplicationException e) {
			throw new DatabaseException("ContactGroup2DAOImpl:Unable to Execute Batch ", e);
		}
		return batchResult;
	}

	private static long sLastSourceId = 0;

	/**
	 * Returns the current time in milliseconds, or one more than the last value when the clock has
	 * not moved past it, so results strictly increase within the process. For example, two calls
	 * in millisecond 1000 give 1000 and then 1001; synchronized keeps the read and update
	 * together.
	 */
	private static synchronized long nextSourceId() {
		sLastSourceId = Math.max(System.currentTimeMillis(), sLastSourceId + 1);
		return sLastSourceId;
	}

	//****batchOps***//
	/**
	 * Adds an insert operation for the given DatabaseItem to the batch
	 */
	private void addToBatch(DatabaseItem dbItem) throws DatabaseException {
		fValues.clear();
		
		// Checked before any values are put, so no operation is queued without an account.
		if(fWriteAccount == null) {
			throw new DatabaseException(
					"Cannot add Groups. No correct accounts found");
		}
		
		fValues.put(ContactsContract.Groups.ACCOUNT_TYPE, fWriteAccount.getType());
		fValues.put(ContactsContract.Groups.ACCOUNT_NAME, fWriteAccount.getName());
		// The current time in milliseconds in base 36, for example 1000 becomes "rs". Items queued
		// within the same millisecond take the next unused value.
		fValues.put(ContactsContract.Groups.SOURCE_ID, Long.toString(nextSourceId(), Character.MAX_RADIX));

		for (DatabaseField field : dbItem.getFields()) {
			// Only field 503 is copied, as the group title; any other field is ignored.
			if (503 == field.getId()) {
				String val = (String) field.getValue();
				fValues.put(ContactsContract.Groups.TITLE, val);
				fValues.put(ContactsContract.Groups.GROUP_VISIBLE, "1"); //On adding a group, always assume visibility
			}
		}
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(
				ContactsContract.Groups.CONTENT_URI);
		builder.withValues(fValues);
		fBatchOperations.add(builder.build());
		((AndroidDatabaseItem) dbItem).setVersion(INITIAL_GROUP_VERSION);
	}

	/**
	 * Same flush scheme as add, but with update operations; on success each item's id is set to
	 * its target.
	 */
	@Override
	public void replace(Vector<DatabaseItem> items){
		try {
			fBatchOperations.clear();
			ContentProviderResult[] result = null;
			int size = items.size();
			for(int i = 0; i < size; i++){
				if(isMaxBatchSize(items.get(i))) { //flush the batch before it gets too large
					try {
						result = executeBatch(i-1, result);
						fBatchOperations.clear();
						addToReplaceBatch(items.get(i));
						
					} catch (DatabaseException e) {
						throw new DatabaseException(
								"ContactGroup2DAOImpl:Unable to add item in Batch ", e);
					}
					if(result == null){
						return;
					}
					
				} else{
					addToReplaceBatch(items.get(i));
				}
			}
			if(!fBatchOperations.isEmpty()){
				try {
					result = executeBatch(size, result);
					fBatchOperations.clear();
				} catch (DatabaseException e) {
					throw new DatabaseException(
							"ContactGroup2DAOImpl:Unable to replace item in Batch ", e);
				}
				if(result == null){
					return;
				}
			} 
			for(DatabaseItem sif: items){
				AndroidDatabaseItem cont = (AndroidDatabaseItem)sif;
				cont.setId(cont.getTarget());
			}
			fBatchOperations.clear();
		} catch (DatabaseException e) {
			throw sneakyThrow(e);
		}
	}
	
	
	private void addToReplaceBatch(DatabaseItem dbItem) {
		fValues.clear();
		// Drops the one-character prefix of the target, so "g42" gives the row id "42", the same
		// form add assigns.
		String id = dbItem.getTarget().substring(1);
		
		for (DatabaseField field : dbItem.getFields()) {
			if (503 == field.getId()) {
				String val = (String) field.getValue();
				fValues.put(ContactsContract.Groups.TITLE, val);
			}
		}
		
		// Updates the groups table under the contacts authority URI, limited by the _ID selection
		// below.
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "groups"));
		builder.withSelection( ContactsContract.Groups._ID + "=?", new String[]{id});
		builder.withValues(fValues);
		fBatchOperations.add(builder.build());
		
	}
	
	/**
	 * Same flush scheme as add, but with delete operations; on success each item's id becomes its
	 * index followed by "1", so index 2 gets "21".
	 */
	@Override
	public void delete(Vector<DatabaseItem> items) {
		try {
			fBatchOperations.clear();
			ContentProviderResult[] result = null;
			int size = items.size();
			for(int i = 0; i < size; i++){
				if(isMaxBatchSize(items.get(i))) { //flush the batch before it gets too large
					try {
						result = executeBatch(i-1, result);
						fBatchOperations.clear();
						addToDeleteBatch((AndroidDatabaseItem)items.get(i));
						
					} catch (DatabaseException e) {
						throw new DatabaseException(
								"ContactGroup2DAOImpl:Unable to delete item in Batch ", e);
					}
					if(result == null){
						return;
					}
					
				} else{
					addToDeleteBatch((AndroidDatabaseItem)items.get(i));
				}
			}
			if(!fBatchOperations.isEmpty()){
				try {
					result = executeBatch(size, result);
					fBatchOperations.clear();
				} catch (DatabaseException e) {
					throw new DatabaseException(
							"ContactGroup2DAOImpl:Unable to delete item in Batch ", e);
				}
				if(result == null){
					return;
				}
			} 
			for(int i=0; i < size; i++){
				AndroidDatabaseItem adbi = (AndroidDatabaseItem)items.get(i);
				adbi.setId("" + i + "1");
			}
			fBatchOperations.clear();
		} catch (DatabaseException e) {
			throw sneakyThrow(e);
		}
	}
	
	
	private void addToDeleteBatch(DatabaseItem c) {
		Uri.Builder uriBuilder = ContactsContract.Groups.CONTENT_URI.buildUpon();
		// Marks the delete as coming from a sync adapter, which the contacts provider treats
		// differently from a user deletion.
		uriBuilder.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER,
				Boolean.TRUE.toString());
		Uri uri= uriBuilder.build();
		// Strips the one-character prefix from the target, as in addToReplaceBatch.
		String id = c.getTarget().substring(1);
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(uri);
		builder.withSelection(ContactsContract.Groups._ID + " = ? ", new String[]{id});
		fBatchOperations.add(builder.build());
	}
	
	@Override
	public Vector<DatabaseSupportedField> getSupportedFields() {
		// The single supported field, with the 503 id that addToBatch and addToReplaceBatch read
		// as the title.
		DatabaseSupportedField groupName = new DatabaseSupportedField(
				503, 32, 1, true);	
		Vector<DatabaseSupportedField> v = new Vector<DatabaseSupportedField>();
		v.addElement(groupName);
		return v;
	}

	// Rethrows a checked exception from methods that do not declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generic types are erased, so the cast never fails at runtime and the original throwable
		// propagates; the RuntimeException return type only lets callers write throw
		// sneakyThrow(e).
		throw (T) thrown;
	}
}
