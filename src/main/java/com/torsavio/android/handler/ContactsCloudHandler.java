/*
 * Syncs cloud address books between the WSG service and a local contacts content provider, for two
 * event topics. On the fetch topic it reads the server's address book list, creates missing local
 * accounts, may post a group fetch, wipes local accounts the server no longer lists, then pages
 * changed contacts into the provider. On the update topic it sends local contact changes and
 * writes the returned versions back. hasContactChanges fills the accountNames field that
 * getAddressBookChanges walks, so it must run first. Per-account server dates in "last_sync_dates"
 * decide which accounts are fetched and how applyContactsOperations writes rows.
 */
package com.torsavio.android.handler;

import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import com.torsavio.android.DataMapping.CloudContactsBuilder;
import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.sync.provider.ContactsCloud;
import com.torsavio.android.sync.rpc.ErrorCodes;
import com.torsavio.android.utils.WSGCloudUtil;
import com.torsavio.android.wsgModel.addressBook.AddressBook;
import com.torsavio.android.wsgModel.addressBook.Operation;
import com.torsavio.android.wsgModel.addressBook.Operations;
import com.torsavio.android.wsgModel.contactsCommonObjects.Contact;
import com.torsavio.android.wsgModel.contactsCommonObjects.ContactOperation;
import com.torsavio.android.wsgModel.contactsCommonObjects.ContactOperationResult;
import com.torsavio.android.wsgModel.groups.GroupOperation;
import com.torsavio.android.wsgModel.groups.Groups;
import com.torsavio.android.xml.handler.WSGContactsResponseParser;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Built with a null superclass argument; context and syncPrefs are reloaded on every handled
 * event, but accountNames and groupFeatureEnabled carry over between events until overwritten.
 */
public class ContactsCloudHandler extends AbstractWsgHandler {

	private final String TAG = ContactsCloudHandler.class.getSimpleName();

	/**
	 * Keys are "LAST_SYNC_SERVER_DATE-" plus an account name, values the server's last modified
	 * date formatted with WSGContactsResponseParser.DATE_FORMAT; a missing key makes that account
	 * count as never synced.
	 */
	private SharedPreferences syncPrefs;
	private Context context;
	/**
	 * Shared by getLocalContactCount, which opens and closes it within a single call.
	 */
	private Cursor cursor;
	/**
	 * Rebuilt by hasContactChanges and read by getAddressBookChanges, so it only reflects the
	 * current event after hasContactChanges has run.
	 */
	ArrayList<String> accountNames;

	/**
	 * Set only when the event carries group_feature_check, otherwise it keeps the value from an
	 * earlier event; it gates the group fetch and all membership writes in
	 * applyContactsOperations.
	 */
	boolean groupFeatureEnabled = false ;
	
	public ContactsCloudHandler() {
		super(null);
	}

	@Override
	protected void handleEventInternal(Event event, ServiceReference serviceReference) throws SyncplatformServiceException {
		// -1 means nothing to fetch, 0 a tolerated server error, 1 that at least one account
		// changed; only 1 starts the paged fetch below.
		int result = -1;
		context = (Context) fContext.getService(Context.class.getName());
		syncPrefs = context.getSharedPreferences("last_sync_dates", Context.MODE_PRIVATE);
		log.logDebug(TAG, "The Event topic is " + event.getTopic());

		if (event.getProperties() != null) {
			if (event.getProperties().containsKey("group_feature_check"))
				groupFeatureEnabled = (Boolean) event.getProperties().get("group_feature_check");
		}

		if(event.getTopic().equals("sp/action/getCloudContacts") && WSGCloudUtil.isCloudSyncEnabled(context)){
			// This first call asks only for the address book list without contact changes;
			// getAddressBookChanges sets the flag to false before paging.
			event.setProperty("param_addressbook_nochanges", true);
			// Operation id 14 is the same one used for every page in getAddressBookChanges and
			// repopulateDb.
			ArrayList<AddressBook> addressBookList = (ArrayList<AddressBook>) runWsgOperationForResult(event, 14);

			if (event.getResult().getStatus() != 0) {
				Integer resultCode = (Integer) event.getResult().getProperties().get("resultCode");
				// Only this result code is turned back into success; with result 0 neither the
				// paged fetch nor the refresh timestamp update runs.
				if (resultCode == 7600) {
					event.getResult().setStatus(0);
					result = 0;
				}
			} else {
				// Must precede the checks below, because findRemovedAddressBooks and
				// hasContactChanges both read the local accounts table.
				insertMissingAccounts(addressBookList);

				log.logDebug(TAG, " groupFeatureEnabled  "+groupFeatureEnabled);
				if (groupFeatureEnabled && hasGroupChanges(addressBookList) ) {

					// The group fetch runs as a separate posted event carrying the same properties
					// plus the address book list.
					Event event2 = new Event("sp/action/getGroups", null, event.getProperties(), null);
					event2.setProperty("param_addressbook", addressBookList);
					fContext.postEvent(event2);
				}

				/* Check whether entire addressbook is deleted */
				log.logDebug(TAG, " checking for deleted Accounts  ");
				// Local accounts absent from the server list are wiped with their contacts, groups
				// and stored date.
				List<String> removedAddressBookFromCloudList =  findRemovedAddressBooks(addressBookList) ;
				log.logDebug(TAG, " clearing for deleted Accounts  "+removedAddressBookFromCloudList);
				if(removedAddressBookFromCloudList.size() > 0)
					deleteAddressBooksFromCloud(removedAddressBookFromCloudList) ;

				// When nothing changed the refresh timestamp is still updated, so a quiet check
				// counts as a refresh.
				if(hasContactChanges(addressBookList))
					result =1;
				else  {
					log.logDebug(TAG, "updateWSGContactRefreshTimestamp : from useNewCloudView ");
					WSGCloudUtil.updateWSGContactRefreshTimestamp(context);
				}
			}

			if (result == 1) {
				SharedPreferences prefs = context.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
				// Once set to true the flag is never cleared by this class.
				if (!prefs.getBoolean("wsg_cloud_view_enabled", false)) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("wsg_cloud_view_enabled", true);
					editor.commit();
				}
				log.logDebug(TAG, " Calling getAddressBookChanges for accountList = " + accountNames);
				
				// Walks the accountNames that hasContactChanges filled above.
				getAddressBookChanges(event, false);
				log.logDebug(TAG, "updateWSGContactRefreshTimestamp after getAB call ");
				WSGCloudUtil.updateWSGContactRefreshTimestamp(context);
			}


		} 
		// Checked separately rather than as an else branch, and without the cloud-sync-enabled
		// test the fetch topic uses.
		if(event.getTopic().equals("sp/action/updateCloudContacts")) {
			log.logDebug(TAG, " Calling  updateAddressBookChanges");
			updateAddressBookChanges(event);
			log.logDebug(TAG, "updateWSGContactRefreshTimestamp after getAB call ");
			WSGCloudUtil.updateWSGContactRefreshTimestamp(context);
		}

	} //handleEventInternal end

	/**
	 * Example: 125000 ms gives seconds 125000/1000%60 = 5 and minutes (125000-5)/1000/60 = 124/60
	 * = 2, so "2 min, 5 sec".
	 */
	private static String formatDuration(long duration)
	{
		long seconds = duration/1000%60;
		long minutes = ((duration-seconds)/1000)/60;
		return String.format("%d min, %d sec", minutes, seconds);
	}

	@TargetApi(5)
	private void insertMissingAccounts(ArrayList<AddressBook> addressBookList) {

		Cursor mCursor = null;
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (AddressBook wsgAddBook : addressBookList) {
			String[] mAccountName = new String[] { wsgAddBook.getAccountName() };
			mCursor = context.getContentResolver().query(ContactsCloud.Accounts.CONTENT_URI, new String[] { "_id" }, "name=?", mAccountName, null);
			// Java precedence reads this as (cursor non-null and empty) or cursor null, so a
			// failed query also leads to an insert.
			if (mCursor != null && mCursor.getCount() == 0 || mCursor == null) {
				ContentValues mPendingAccountValues = new ContentValues();
				mPendingAccountValues.put("name", wsgAddBook.getAccountName());
				operations.add(ContentProviderOperation.newInsert(ContactsCloud.Accounts.CONTENT_URI).withValues(mPendingAccountValues).build());
			}
			if (mCursor != null) mCursor.close();
		}
		if (operations.size() > 0) {
			try {
				context.getContentResolver().applyBatch("com.minonia.contactsprovider", operations);
				operations.clear();
			} catch (RemoteException e) {
				log.logException(TAG, "Remote Exception @method ApplyBatch Operations while inserting accounts" , e);
			} catch (OperationApplicationException e) {
				log.logException(TAG, "OperationApplicationException @method ApplyBatch Operations while inserting accounts" , e);
			}
		}
	}

	/**
	 * Lists a local account when a server book matches its name ignoring case and the account has
	 * no stored date, a stored date before the server's last modified date, or one that can't be
	 * parsed. Returns true when that list is non-empty, and also when the accounts table is empty
	 * or unreadable, in which case accountNames stays empty and getAddressBookChanges only logs.
	 */
	private boolean hasContactChanges(ArrayList<AddressBook> addressBookList) {
		boolean returnFlag = true;
		accountNames = new ArrayList<String>();

		Cursor cursorAccount = context.getContentResolver().query(ContactsCloud.Accounts.CONTENT_URI, null, null, null, null);
		SharedPreferences sessionPref = context.getSharedPreferences("last_sync_dates", Context.MODE_PRIVATE);
		if (cursorAccount != null && cursorAccount.getCount() != 0) {


			while (cursorAccount.moveToNext()) {
				String accountNameLocal = cursorAccount.getString(cursorAccount.getColumnIndex("name"));

				// Despite the variable name this is the stored server date string, not a hash.
				String accountMD5ValueLocal = sessionPref.getString("LAST_SYNC_SERVER_DATE-" + accountNameLocal, null);

				log.logDebug(TAG, " detectContactChange accountName : " + accountNameLocal + " lastServer-Modified- Date : " + accountMD5ValueLocal);

				for (AddressBook eachWsgAddressBook : addressBookList) {
					if(accountNameLocal!= null &&  accountNameLocal.equalsIgnoreCase(eachWsgAddressBook.getAccountName()) ) {
						if(accountMD5ValueLocal == null) {							
							accountNames.add(accountNameLocal);
						} else {
							try {
								Date prefServerDate = WSGContactsResponseParser.DATE_FORMAT.parse(accountMD5ValueLocal);
								log.logDebug(TAG, " detectContactChange :: "+prefServerDate + " before "+ eachWsgAddressBook.getLastModifiedDate()  + " ? "  );
								// Equal dates do not list the account; only a server date strictly
								// after the stored one does.
								if(prefServerDate != null && prefServerDate.before(eachWsgAddressBook.getLastModifiedDate())  ) {
									log.logDebug(TAG, " detectContactChange Not match, Adding this account to arrayList");
									accountNames.add(accountNameLocal);
								}

							} catch (ParseException e) {
								// An unparsable stored date is treated as changed, forcing a fetch
								// for that account.
								e.printStackTrace();
								accountNames.add(accountNameLocal);	
							}
						}

					}
				}

			}

			if (accountNames != null && accountNames.size() > 0) {
				log.logDebug(TAG, " detectContactChange changeAccountList = " + accountNames + " , returning true");
				returnFlag = true;
			} else {
				returnFlag = false;
				log.logDebug(TAG, " detectContactChange all dates match with stored timestamp for each account , returning false" );
			}

		} else {

			log.logDebug(TAG, " detectContactChange For first time , There is no item in cursor returning true" );
			returnFlag = true;
		}

		if (cursorAccount != null) cursorAccount.close();
		return returnFlag;
	}

	private boolean hasGroupChanges(ArrayList<AddressBook> addressBookList) {
		// Returns true when a server book's group modified date differs, ignoring case, from the
		// value stored under its account name in group_pending_pref, when the account has no entry
		// there, or when the preferences are empty. Books lacking a name or group date never set
		// the flag.
		boolean pendingGroupCount = false;
		String groupKey ;
		SharedPreferences pendingNewGroupsPref = context.getSharedPreferences("group_pending_pref", Context.MODE_PRIVATE);
		Map<String, ?> allGroupEntries = pendingNewGroupsPref.getAll();
		boolean pendingEntryExist = false;
		if (allGroupEntries != null && allGroupEntries.size() > 0) {
			pendingEntryExist = true;
		}
		log.logDebug(TAG, " detectAnyGroupCount Shared Preference has some entries =  "+pendingEntryExist);

		for (AddressBook eachWsgAddressBook : addressBookList) {
			String accountName = eachWsgAddressBook.getAccountName();
			String groupModifiedDate = eachWsgAddressBook.getGroupModifiedDate();

			log.logDebug(TAG, " detectAnyGroupCount accountName  :: " + accountName + " groupModifiedDate = " +groupModifiedDate);
			if (pendingEntryExist) {
				if(accountName != null && groupModifiedDate != null) {
					if(allGroupEntries.containsKey(accountName)) {
						// Values in group_pending_pref are read as strings keyed by account name.
						groupKey = (String) allGroupEntries.get(accountName);
						if(!groupKey.equalsIgnoreCase(groupModifiedDate) ) {
							pendingGroupCount = true ;
							log.logDebug(TAG, " detectAnyGroupCount groupCountMap  :: pendingGroupCount returning true  ");
							break;
						}
					}else {
						// Unlike the mismatch case above, this keeps looping, though the result is
						// already true.
						pendingGroupCount = true ; // sp doesn't have account's group count
					}
				}
			} else 	{
				if(accountName != null && groupModifiedDate != null) {

					log.logDebug(TAG, " detectAnyGroupCount groupCountMap  :: pendingGroupCount going to true , SP has no entries ");
					pendingGroupCount = true ;
				}
			}
		} //for WSG 

		log.logDebug(TAG, " detectAnyGroupCount returning pendingGroupCount  : " + pendingGroupCount);
		return pendingGroupCount;
	}

	/**
	 * For each listed account, requests 200-contact pages from offset 0 and applies every page's
	 * operations. After the last page it stores the server date and item count, then compares
	 * server item and recycle counts with local ones; on a mismatch it clears the stored date,
	 * marks rows review_pending and calls repopulateDb. A null result ends the whole method,
	 * skipping any remaining accounts.
	 */
	private void getAddressBookChanges(Event event, boolean repopulated) throws SyncplatformServiceException {

		log.logInfo(TAG, "In getAddressBookChanges");			
		long t1 = System.currentTimeMillis();

		if (accountNames != null && accountNames.size() > 0 ) {
			for (String accountNameLocal : accountNames) {

				log.logInfo(TAG, "In getAddressBookChanges : accountName "+accountNameLocal );
				int addressbookItemCount = 0;
				int recycleItemCount = 0;
				int totalContacts = 0;
				int contactCurrent = 0;

				boolean moreItems = true;
				do {
					log.logInfo(TAG, "GetAB Range Begin from=" + contactCurrent + " to=" + (contactCurrent + 200));
					// get accountlastSyncTime accountName using key
					String accountName = "LAST_SYNC_SERVER_DATE-" + accountNameLocal ;
					// Read on every page; it is sent only when non-empty, so an account without a
					// stored date asks for its full contact list.
					String lastServerDate = syncPrefs.getString(accountName, null);

					if (!TextUtils.isEmpty(lastServerDate))
						event.setProperty("lastServerDate", lastServerDate);
					event.setProperty("rangeBegin", String.valueOf(contactCurrent));
					event.setProperty("maxnum", String.valueOf(200));
					// False here requests contact operations, unlike the list-only call in
					// handleEventInternal.
					event.setProperty("param_addressbook_nochanges", false);
					event.setProperty("param_addressbook_account_name", accountNameLocal);


					long contactEventStartTime = System.currentTimeMillis();
					ArrayList<AddressBook> addressBookList = (ArrayList<AddressBook>) runWsgOperationForResult(event, 14);
					if (addressBookList == null) return;
					long contactEventEndTime = System.currentTimeMillis();
					log.logInfo(TAG, "Time request/response for GetAB= " + formatDuration(contactEventEndTime - contactEventStartTime));

					// Only the first address book of each page's result is read.
					AddressBook wsgAddressBook = addressBookList.get(0);
					if (event.getResult().getStatus() == 0) {
						contactCurrent += 200;
						for (Operation operation : wsgAddressBook.getContactOperations().getOperationList()) {
							long ts2 = System.currentTimeMillis();
							// The account name comes from the server book, not from
							// accountNameLocal.
							applyContactsOperations(operation.getContacts(), operation.getType(), wsgAddressBook.getAccountName());
							long ts3 = System.currentTimeMillis();
							log.logInfo(TAG, "Time to apply " + operation.getContacts().size() + " server " + operation.getType() + " operations for GetAB= " + formatDuration(ts3 - ts2));
						}
						// Counts are overwritten by each page, so the last successful page's
						// values are compared below.
						totalContacts = wsgAddressBook.getContactOperations().getTotalCount();
						addressbookItemCount = wsgAddressBook.getItemCount();
						recycleItemCount = wsgAddressBook.getRecycleItemCount();
					} else {
						break;
					}
					// Pages hold 200 contacts. For a total count of 450 the offsets are 0, 200 and
					// 400, and the loop ends when the offset reaches 600. A failed page ends the
					// loop for this account without storing the server date.
					moreItems = (contactCurrent < totalContacts);

					if (!moreItems) {
						log.logDebug(TAG, "GetAB Total Contacts=" + totalContacts);
						long t2 = System.currentTimeMillis();
						log.logInfo(TAG, "Total Time for GetAB= " + formatDuration(t2 - t1));
						if (wsgAddressBook != null) {
							String accountNamePref = "LAST_SYNC_SERVER_DATE-" + wsgAddressBook.getAccountName() ;
							syncPrefs.edit().putString(accountNamePref, WSGContactsResponseParser.DATE_FORMAT.format(wsgAddressBook.getLastModifiedDate())).commit();

							SharedPreferences contactsPref = context.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
							SharedPreferences.Editor prefEditor = contactsPref.edit();
							prefEditor.putInt("wsg_contacts_item_count", addressbookItemCount);
							// apply() exists from API level 9; older devices use the blocking
							// commit().
							if (Build.VERSION.SDK_INT >= 9) prefEditor.apply();
							else  prefEditor.commit();
						}

						int dbItemCount = 0, dbRecycleItemCount = 0;

						if (wsgAddressBook != null) {
							// Counts local non-profile rows with deleted=0, then with deleted=1.
							dbItemCount = getLocalContactCount(false, wsgAddressBook.getAccountName());
							dbRecycleItemCount = getLocalContactCount(true, wsgAddressBook.getAccountName());
						}

						// Example: server item count 120 with 118 local rows clears the stored
						// date, marks every non-profile row of the account review_pending and
						// refetches the account from offset 0.
						if (addressbookItemCount != dbItemCount || recycleItemCount != dbRecycleItemCount) {
							if (wsgAddressBook != null) {
								log.logDebug(TAG, "accountNameLocal remove session.LAST_SYNC_SERVER_DATE -- " + wsgAddressBook.getAccountName());
								// With the date gone, repopulateDb's writes take the first-sync
								// path, and the next fetch event lists this account again through
								// hasContactChanges.
								syncPrefs.edit().remove("LAST_SYNC_SERVER_DATE-" + wsgAddressBook.getAccountName()).commit();
							}

							if (addressbookItemCount != dbItemCount) {
								if (wsgAddressBook != null) {
									ContentValues reviewPendingValues = new ContentValues(1);
									reviewPendingValues.put("review_pending", 1);
									log.logDebug(TAG, "accountNameLocal totalContactItemCount != dbItemCount -- " + wsgAddressBook.getAccountName());
									// This marks every non-profile row of the account, deleted or
									// not.
									context.getContentResolver().update(ContactsCloud.Contacts.CONTENT_URI, reviewPendingValues, "profile=0 AND account_name=?", new String[] { wsgAddressBook.getAccountName() });
								}
							}
							if (recycleItemCount != dbRecycleItemCount) {
								if (wsgAddressBook != null) {
									ContentValues reviewPendingValues = new ContentValues(1);
									reviewPendingValues.put("review_pending", 1);
									log.logDebug(TAG, "accountNameLocal recycleCount != dbRecycleItemCount-- " + wsgAddressBook.getAccountName());
									// Only recycled rows are marked when just the recycle count
									// differs.
									context.getContentResolver().update(ContactsCloud.Contacts.CONTENT_URI, reviewPendingValues, "profile=0 AND deleted=? AND account_name=?", new String[] { "1", wsgAddressBook.getAccountName() });
								}
							}
							repopulateDb(event, accountNameLocal);
						}
						Contact.printStats(log);
					}
				} while (moreItems);
			}
		} else {
			log.logInfo(TAG, "In getAddressBookChanges changeAccountList either null or not having element " + accountNames);
		}
	}

	private void updateAddressBookChanges(Event evt)
			throws SyncplatformServiceException {
		log.logInfo(TAG, "In updateAddressBookChanges");
		List<Contact> contactsList = (List<Contact>) evt.getProperties().get("param_contacts_list");
		String accountName = (String) evt.getProperties().get("param_addressbook_account_name");

		// Handle for device contacts
		if (accountName.equals("device Contacts "))
			accountName = null;

		// Written back so the WSG call sees the mapped name.
		evt.setProperty("param_addressbook_account_name", accountName);

		ContactOperation contactOperations = (ContactOperation) runWsgOperationForResult(evt, 23);
		log.logInfo(TAG, "Updating  AddressBookChanges event status" + evt.getResult().getStatus());

		if (evt.getResult().getStatus() == 0) {
			boolean ifAllOperationSuccess = true;
			int resultIndex = -1;
			for (ContactOperationResult contactOperationResult : contactOperations.getResults()) {
				resultIndex++;
				// On 4000 the returned version is set on the matching contact in the list before it
				// is applied locally.
				if (contactOperationResult.getResultCode() == 4000) {
					log.logInfo(TAG, "Updating  AddressBookChanges old version " + contactsList.get(resultIndex).getVersion());
					log.logInfo(TAG, "Updating  AddressBookChanges to the db " + accountName);
					int newVersion = contactOperationResult.getVersion();
					contactsList.get(resultIndex).setVersion(newVersion);
					log.logInfo(TAG, "Updating  AddressBookChanges new version "+ newVersion);

					// A one-element sublist is applied as MODS, replacing that contact's local row
					// and data with the new version.
					applyContactsOperations(contactsList.subList(resultIndex, resultIndex + 1), Operations.MODS, accountName);
				} else {
					log.logInfo(TAG, "Updating  ContactOperationResult event status" + contactOperationResult.getResultCode());
					if (contactOperationResult.getResultCode() == 4012) {
						throw new SyncplatformServiceException(ErrorCodes.CONTACT_VERSION_MISMATCH, contactOperationResult.getMessage());
					}
					ifAllOperationSuccess = false;
				}
			}
			// Callers read the overall outcome from the response event's alloperationresult
			// property.
			Event responseEvent = new Event();
			Hashtable <String,Object> ht = new Hashtable<String, Object>() ;
			ht.put("alloperationresult", ifAllOperationSuccess);
			responseEvent.setProperties(ht);
			evt.setResponse(responseEvent);
			if (!ifAllOperationSuccess) {
				evt.setStatus(3);
			}
		}
	}

	/**
	 * This refetches every page of one account from offset 0 and, when every page succeeds,
	 * deletes all rows still marked review_pending=1.
	 */
	private void repopulateDb(Event event, String accountNameLocal) throws SyncplatformServiceException {
		// Retrieve all the items of the account from the server again,
		// then drop the local ones still marked for review

		int contactCurrent = 0;
		int totalContacts = 0;
		boolean moreItems;
		do {
			log.logDebug(TAG, "RepopulateDb Range Begin Offset=" + contactCurrent + ", Max Contacts Requested=200");
			event.setProperty("rangeBegin", String.valueOf(contactCurrent));
			event.setProperty("maxnum", String.valueOf(200));
			event.setProperty("param_addressbook_account_name", accountNameLocal);

			// Without a stored date in the request the server returns the full list rather than
			// changes since that date.
			event.getProperties().remove("lastServerDate");

			ArrayList<AddressBook> addressBookList = (ArrayList<AddressBook>) runWsgOperationForResult(event, 14);

			if (event.getResult().getStatus() == 0) {
				AddressBook wsgAddressBook = addressBookList.get(0);
				contactCurrent += 200;
				for (Operation operation : wsgAddressBook.getContactOperations().getOperationList()) {
					long ts2 = System.currentTimeMillis();
					applyContactsOperations(operation.getContacts(), operation.getType(), wsgAddressBook.getAccountName());
					long ts3 = System.currentTimeMillis();
					log.logInfo(TAG, "Time to apply " + operation.getContacts().size() + " server " + operation.getType() + " operations for GetAB= " + formatDuration(ts3 - ts2));
				}
				totalContacts = wsgAddressBook.getContactOperations().getTotalCount();
			} else {
				return;
			}
			// Same paging rule as getAddressBookChanges: 200 per page until the offset reaches the
			// total count.
			moreItems = (contactCurrent < totalContacts);
		} while (moreItems);

		// clean up contacts with reviewPending State = 1
		context.getContentResolver().delete(ContactsCloud.Contacts.CONTENT_URI, "review_pending=1", null);
		log.logDebug(TAG, "RepopulateDb Total Contacts=" + totalContacts);
	}

	/**
	 * Counts non-profile rows of the account with deleted=1 for recycled or deleted=0 otherwise.
	 * Returns 0 on a null cursor or any exception; the finally block closes the shared cursor
	 * after the count is taken.
	 */
	private int getLocalContactCount(boolean isRecycle, String accountNameLocal) {
		try {

			String[] args = new String[] { (isRecycle ? "1":"0"), accountNameLocal};
			String where = "profile=0 AND deleted=? AND account_name=?";
			cursor = context.getContentResolver().query(ContactsCloud.Contacts.CONTENT_URI, new String[] { "_id" },where, args, null);

			return (cursor != null ? cursor.getCount() : 0);			

		} catch (Exception e) {
			log.logDebug(TAG, "Exception while accessing database in getLocalContactCount");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}


	@TargetApi(5)
	private void applyContactsOperations(List<Contact> contactList, Operations operation, final String accountNameLocal) throws SyncplatformServiceException {

		log.logDebug(TAG, "In applyContactsOperation for " + contactList.size() + " contacts & operation is " + operation.toString() + " groupFeatureEnabled = " + groupFeatureEnabled);

		ArrayList<ContentProviderOperation> operations = null;
		ArrayList<ContentProviderOperation> membershipOperations = null;
		ArrayList<String> contactIdList  = null ;

		boolean pragmaSupported = true ; 

		operations = new ArrayList<ContentProviderOperation>();
		if (groupFeatureEnabled) {
			membershipOperations = new ArrayList<ContentProviderOperation>();
			contactIdList = new ArrayList<String>() ;
		}
		String accountName = "LAST_SYNC_SERVER_DATE-" + accountNameLocal;
		pragmaSupported = (syncPrefs.getString(accountName, null) == null)? true:false ;

		if (pragmaSupported) {
			operations.add(ContentProviderOperation.newInsert(ContactsCloud.PRAGMA_URI).build());
		}
		switch (operation) {
		case MODS:
		case ADDS:
			for (Contact contact : contactList) {
				// The current list size is the position this contact's insert will take, which
				// addContactOperations hands to CloudContactsBuilder as rawContactId.
				addContactOperations(operations.size(), contact, operations, accountNameLocal,false);
				GroupOperation groupOperation ;

				if(groupFeatureEnabled) {
					if(contactIdList != null) {
						// Collected so the membership delete below covers this contact even when
						// it has no groups.
						contactIdList.add(contact.getWsgId());
					}
					groupOperation  = contact.getGroupOperation();
				
				if(groupOperation != null && groupOperation.getGroups().size() > 0 ){
					for(Groups eachGroup : groupOperation.getGroups()) {
						ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsCloud.GroupsMembership.CONTENT_URI);
						builder.withValue("group_id", eachGroup.getGroupId());
						builder.withValue("person", contact.getWsgId());
						if(membershipOperations != null) 
							membershipOperations.add(builder.build());
					}
				}
				}
				// Called after the contact's operations and memberships are built, since they read
				// its fields.
				Contact.release(contact);
				// Checked after a whole contact, so a batch can pass 500; 498 queued plus a
				// contact adding 5 flushes 503 together.
				if (operations.size() >= 500) {
					StringBuilder sb = new StringBuilder("Before applying ");
					sb.append(operations.size());
					sb.append(" operations in DB");
					log.logDebug(TAG, sb.toString());
					try {
						context.getContentResolver().applyBatch("com.minonia.contactsprovider", operations);
						operations.clear();
						if (pragmaSupported) {
							operations.add(ContentProviderOperation.newInsert(ContactsCloud.PRAGMA_URI).build());
						}
						log.logDebug(TAG, "After applying operations");
					} catch (RemoteException e) {
						log.logException(TAG, "Remote Exception @method ApplyBatch Operations while applying mods" , e);
						throw new SyncplatformServiceException(ErrorCodes.DATABASE_ERROR, e.getMessage());
					} catch (OperationApplicationException e) {
						log.logException(TAG, "OperationApplicationException @method ApplyBatch Operations while applying mods" , e);
						throw new SyncplatformServiceException(ErrorCodes.DATABASE_ERROR, e.getMessage());
					}
				}
			}
			break;
		case DELS:
			for (Contact contact : contactList) {
				if(syncPrefs.getString("LAST_SYNC_SERVER_DATE-" + accountNameLocal, null) == null) {
					addContactOperations(operations.size(), contact, operations, accountNameLocal,true);
				} else {
					// Recycled contacts stay as rows flagged deleted; others are removed by wsgid.
					if(contact.isRecycled()) {
						operations.add(ContentProviderOperation.newUpdate(ContactsCloud.Contacts.CONTENT_URI)
								.withSelection("wsgid=?", new String[]{contact.getWsgId()})
								.withValue("deleted", "1")
								.build()
								);
					}
					else{
						operations.add(ContentProviderOperation.newDelete(ContactsCloud.Contacts.CONTENT_URI)
								.withSelection("wsgid=?", new String[]{contact.getWsgId()})
								.build()
								);
					}
				}
				if (groupFeatureEnabled && contactIdList != null) {
					contactIdList.add(contact.getWsgId());
				}
				if (operations.size() >= 500) {
					StringBuilder sb = new StringBuilder("Before applying ");
					sb.append(operations.size());
					sb.append(" operations in DB");
					log.logDebug(TAG, sb.toString());
					try {
						context.getContentResolver().applyBatch("com.minonia.contactsprovider", operations);
						operations.clear();
						log.logDebug(TAG, "After applying operations");
					} catch (RemoteException e) {
						log.logException(TAG, "Remote Exception @ method ApplyBatch Operations while performing Delete operations" , e);
						throw new SyncplatformServiceException(ErrorCodes.DATABASE_ERROR, e.getMessage());
					} catch (OperationApplicationException e) {
						log.logException(TAG, "OperationApplicationException @ method ApplyBatch Operations while performing Delete Operations" , e);
						throw new SyncplatformServiceException(ErrorCodes.DATABASE_ERROR, e.getMessage());
					}
				}
			}
			break;
		default:
			break;
		}

		if (operations.size() > 0) {

			try {

				StringBuilder sb = new StringBuilder("Before applying remaining ");
				sb.append(operations.size());
				sb.append(" operations in DB");
				log.logDebug(TAG, sb.toString());
				context.getContentResolver().applyBatch("com.minonia.contactsprovider", operations);
				operations.clear();
				log.logDebug(TAG, "After applying remaining operations");
			} catch (RemoteException e) {
				log.logException(TAG, "Remote Exception @ method ApplyBatch Operations" , e);
				throw new SyncplatformServiceException(ErrorCodes.DATABASE_ERROR, e.getMessage());
			} catch (OperationApplicationException e) {
				log.logException(TAG, "OperationApplicationException Exception @ method ApplyBatch Operations" , e);
				throw new SyncplatformServiceException(ErrorCodes.DATABASE_ERROR, e.getMessage());
			}
		}
		
		if (groupFeatureEnabled) {

			// Deleting memberships after contact batches and before the inserts replaces each
			// touched contact's groups, leaving none for a contact without groups.
			if(contactIdList != null && contactIdList.size() > 0) {
				String valuesList = WSGCloudUtil.toInClauseValues(contactIdList) ;

				log.logDebug(TAG, " deleteGroupContactMemebershipList values  "+valuesList);
				String deleteGroupContactMemebershipList = "person IN (" + valuesList + ")" ;
				context.getContentResolver().delete(ContactsCloud.GroupsMembership.CONTENT_URI, deleteGroupContactMemebershipList, new String[] {});
			}
			 
			if(membershipOperations != null && membershipOperations.size() > 0 ) {
				try {
					StringBuilder sb = new StringBuilder("Before applying Group membership remaining ");
					sb.append(membershipOperations.size());
					sb.append(" operations in DB");
					log.logDebug(TAG, sb.toString());
					// Applied as one batch with no size limit, unlike the contact operations.
					context.getContentResolver().applyBatch("com.minonia.contactsprovider", membershipOperations);
					membershipOperations.clear();
					log.logDebug(TAG, "After applying remaining operations");
				} catch (RemoteException e) {
					log.logException(TAG, "Remote Exception @ method Group membership ApplyBatch Operations" , e);
					throw new SyncplatformServiceException(ErrorCodes.DATABASE_ERROR, e.getMessage());
				} catch (OperationApplicationException e) {
					log.logException(TAG, "OperationApplicationException Exception @ method Group membership ApplyBatch Operations" , e);
					throw new SyncplatformServiceException(ErrorCodes.DATABASE_ERROR, e.getMessage());
				}
			}
			
		}
	}

	@TargetApi(5)
	private void addContactOperations(int rawContactId, Contact contact, ArrayList<ContentProviderOperation> operations, String accountNameLocal, boolean delete) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsCloud.Contacts.CONTENT_URI);
		ContentValues contentValues = contact.toContentValues();

		contentValues.put("account_name", accountNameLocal);
		if (delete) {
			contentValues.put("deleted", 1);
		} else {
			contentValues.put("__sql_insert_or_replace__", true);
		}

		builder.withValues(contentValues);
		operations.add(builder.build());


		if (!delete) {
			// Runs immediately rather than in the batch, so old data rows are gone before the
			// queued inserts are applied.
			context.getContentResolver().delete(ContactsCloud.Data.CONTENT_URI, "contact_id=(SELECT _id FROM cloudcontacts WHERE wsgid=?)", new String[] { String.valueOf(contact.getWsgId()) });
		}
		operations.addAll(CloudContactsBuilder.buildOperations(rawContactId, contact));
	}

	/**
	 * Lists names of local account rows absent from the server list. Matching uses List.contains,
	 * which is exact and case-sensitive, unlike hasContactChanges; an empty or unreadable accounts
	 * table gives an empty list.
	 */
	private List<String> findRemovedAddressBooks(ArrayList<AddressBook> addressBookList) {
		List<String> deletedAccountList = new ArrayList<String>() ;
		List<String> listOfAddressBook = new ArrayList<String>() ;


		Cursor cursorAccount = context.getContentResolver().query(ContactsCloud.Accounts.CONTENT_URI, null, null, null, null);
		SharedPreferences sessionPref = context.getSharedPreferences("last_sync_dates", Context.MODE_PRIVATE);
		if (cursorAccount != null && cursorAccount.getCount() != 0) {


			for(AddressBook eachAddressBook : addressBookList) {
				String addressBookName = eachAddressBook.getAccountName() ;
				listOfAddressBook.add(addressBookName) ;
			}

			while (cursorAccount.moveToNext()) {
				String accountNameLocal = cursorAccount.getString(cursorAccount.getColumnIndex("name"));

				if(!listOfAddressBook.contains(accountNameLocal)) {
					deletedAccountList.add(accountNameLocal) ;	
				}

			}

		} else {

			log.logDebug(TAG, " detectAddressBookRemoved For first time , There is no item in cursor returning empty list" );
		}

		if (cursorAccount != null) cursorAccount.close();
		return deletedAccountList ;
	}

	/**
	 * For each account, deletes data rows, then contacts, the stored date, memberships, groups and
	 * finally the account row; data and membership deletes come first because their subqueries
	 * read the parent tables.
	 */
	private void deleteAddressBooksFromCloud(List<String> accountList) {

		for(String serverRemovedAccountNames : accountList) {

			if(serverRemovedAccountNames != null) {

				int localContactCount = getLocalContactCount(false, serverRemovedAccountNames);
				int localRecycleCount = getLocalContactCount(true, serverRemovedAccountNames);


				String deletedAB[] = new String[] {serverRemovedAccountNames};
						int rowsDeletedDataFromAddressBook =context.getContentResolver().delete(ContactsCloud.Data.CONTENT_URI, "contact_id IN (SELECT _id FROM cloudcontacts WHERE account_name=? )", deletedAB);

						log.logDebug(TAG, " deleteAddressBookFromCloud number of contacts data  deleted"+rowsDeletedDataFromAddressBook+
								 " for addressbook"+serverRemovedAccountNames);

						
						int rowsDeletedFromAddressBook =context.getContentResolver().delete(ContactsCloud.Contacts.CONTENT_URI, "account_name=?", deletedAB);

						log.logDebug(TAG, " deleteAddressBookFromCloud number of contacts deleted"+rowsDeletedFromAddressBook+
								 " for addressbook"+serverRemovedAccountNames);

						// Without the date, a later re-added account with this name goes through
						// the first-sync path.
						syncPrefs.edit().remove("LAST_SYNC_SERVER_DATE-" + serverRemovedAccountNames).commit();
						// Handle groups part
						
						int rowsDeletedGroupDataFromAddressBook =context.getContentResolver().delete(ContactsCloud.GroupsMembership.CONTENT_URI, "group_id IN (SELECT _id FROM groups WHERE account_name=? )", deletedAB);

						log.logDebug(TAG, " deleteAddressBookFromCloud number of groups data  deleted"+rowsDeletedGroupDataFromAddressBook+
								 " for addressbook"+serverRemovedAccountNames);


						int rowsDeletedGroupFromAddressBook =context.getContentResolver().delete(ContactsCloud.Groups.CONTENT_URI, "account_name=?", deletedAB);

						log.logDebug(TAG, " deleteAddressBookFromCloud number of groups data  deleted"+rowsDeletedGroupFromAddressBook+
								 " for addressbook"+serverRemovedAccountNames);
						


						int rowsDeletedAddressBookData =context.getContentResolver().delete(ContactsCloud.Accounts.CONTENT_URI, "name=?", deletedAB);
						log.logDebug(TAG, " deleteAddressBookFromCloud number of accounts data  deleted"+rowsDeletedAddressBookData+
								 " for addressbook"+serverRemovedAccountNames);

			}
		} // for AddressBooks 

	}


}//class end
