package com.minonia.vox.android.coreservicestransfer.tools.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;
import com.minonia.vox.android.coreservicestransfer.tools.SharedPreferencesManager;
import com.minonia.vox.android.coreservicestransfer.tools.account.ContactAccount.AccountInPrefs;
import com.minonia.vox.android.coreservicestransfer.tools.account.ContactAccountParserConfig.AccountMode;
import com.minonia.vox.android.coreservicestransfer.tools.device.DeviceTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Main class reading out the available accounts on an Android device, identifying the accounts that
 * should be used to write contacts and providing those accounts to other classes requesting them.
 */
public class AccountTools {
    
    /**
     * Flag indicating if debugging is enabled or not.
     */
    private static final boolean debugEnabled = false;
    
    /**
     * Returns the list of contact accounts to sync, keeping the list stored in prefs up to date.
     */
    public static List<ContactAccount> getSyncContactsAccounts(Context context, boolean b, List<ContactAccount> list, AccountMode mode) {
    	// SINGLE_ACCOUNT and RW_ACCOUNT share the SINGLE_ACCOUNT key prefix, so they read and
    	// write the same stored list. Every other mode uses the MULTI_ACCOUNT prefix.
    	AccountInPrefs aip = AccountInPrefs.MULTI_ACCOUNT;
    	switch(mode) {
	    case SINGLE_ACCOUNT:
	    		aip = AccountInPrefs.SINGLE_ACCOUNT;
	    		break;
	    case MULTI_ACCOUNT:
    		aip = AccountInPrefs.MULTI_ACCOUNT;
    		break;
	    case RW_ACCOUNT:
    		aip = AccountInPrefs.SINGLE_ACCOUNT;
    		break;
	    default:
	    		aip = AccountInPrefs.MULTI_ACCOUNT;
	    		break;
    	}
    	
    	List<ContactAccount> includedAccounts = new ArrayList<ContactAccount> ();
    	List<ContactAccount> storedAccounts = loadListContactAccountFromPrefs(context, aip);
    	// Passes false so the empty placeholder account is never written to prefs.
    	List<ContactAccount> accounts = getContactAccounts(context, false, list, mode);
    	
    	// If nothing is stored under this prefix, the current device accounts are saved as the
    	// initial list, all marked selected.
    	if ( (storedAccounts == null) || (storedAccounts.size() == 0) ) { // first time
    		saveListContactAccountToPrefs(context, accounts, aip);
    	} else {
    		// update storedAccounts with new accounts and set excluded to elements not found
    		int i = 0;
			SharedPreferencesManager prefs = new SharedPreferencesManager(context,
    		        "accountstoolsprefsfile");
    		for (ContactAccount ca : storedAccounts) {
    			if (!accounts.contains(ca)) {
    				ca.excluded = true;
					// Removing these keys leaves a gap at index i. loadListContactAccountFromPrefs
					// stops reading at the first index whose name or type is empty, so entries
					// must be contiguous from 0.
					prefs.remove(aip+"_"+i+"_name");
					prefs.remove(aip+"_"+i+"_type");
					prefs.remove(aip+"_"+i+"_selected");
					prefs.remove(aip+"_"+i+"_isDefault");
					prefs.remove(aip+"_"+i+"_readOnly");
					prefs.commit();
    			}	
    			i++;
    		}
    		
    		// Points at the last stored index so that ++i below writes each new account after it.
    		// Example: stored entries 0..2 give i = 2, and the first new account goes to index 3.
    		i = storedAccounts.size()-1;
    		// add to storedAccounts new accounts
    		for (ContactAccount ca : accounts) {
    			// contains() relies on ContactAccount.equals. New accounts are stored as selected,
    			// so they take part in sync until the user deselects them.
    			if (!storedAccounts.contains(ca)) {
    				if (storedAccounts.add(ca)) {
        		        prefs.putString(aip+"_"+(++i)+"_name", ca.name);
                		prefs.putString(aip+"_"+i+"_type", ca.type);
                		prefs.putBoolean(aip+"_"+i+"_isDefault", ca.isDefault);
                		prefs.putBoolean(aip+"_"+i+"_readOnly", ca.readOnly);
                		prefs.putBoolean(aip+"_"+i+"_selected", true);
    					if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - getSyncContactsAccounts, save contactAccount.name " + ca.name + " contactAccount.type " + ca.type);
                		prefs.commit();
	    			} else
	    				Log.e(CoreConfig.logTag, "AccountTools - getSyncContactsAccounts, failed to add contactAccount.name " + ca.name + " contactAccount.type " + ca.type);
    			}
    		}
    		
    		// populate includedAccounts without any excluded
    		includedAccounts.clear();
    		// The excluded flag covers both stored accounts that no longer exist on the device and
    		// stored accounts saved with selected = false. Neither kind is returned.
    		for (ContactAccount ca : storedAccounts) {
    			if (!ca.excluded) {
    				ContactAccount ca2 = new ContactAccount(ca);
    				if (!includedAccounts.add(ca2))
	    				Log.e(CoreConfig.logTag, "AccountTools - getSyncContactsAccounts, add to remove contactAccount.name " + ca.name + " contactAccount.type " + ca2.type);
    			}
    		}
    		
    		accounts = includedAccounts;
    	}
    	
    	// Drop accounts without type and set the full data descriptor of the others
    	prepareAccountList(accounts);
    	
        return accounts;
    }
    
    /**
     * Returns an array with all synchable contact accounts, from highest to lowest priority.
     *
     * @param context        Context to be used while accessing preference, file system etc. (Must not be nil.)
     * @return Array with contact accounts.
     */
    public static ContactAccount[] getContactAccountsArray(Context context) {
        
        List<ContactAccount> accountList = new ArrayList<ContactAccount>(5);
        accountList = getContactAccounts(context, true, null, AccountMode.RW_ACCOUNT);
        
        ContactAccount[] accountArray = new ContactAccount[accountList.size()];
        accountList.toArray(accountArray);
        
        return accountArray;
    }
    
    /**
     * Returns a list of all synchable contact accounts, from highest to lowest priority.
     *
     * @param context         Context to be used while accessing preference, file system etc. (Must not be nil.)
     * @param addEmptyAccount Set to <code>true</code> to add the empty account at the top of the list.
     * @param list            Accounts defined in the XML configuration (may be null).
     * @param mode            Account mode used when applying the XML accounts.
     * @return List with contact accounts. It will be empty, if no account is found.
     */
    private static List<ContactAccount> getContactAccounts(Context context, boolean addEmptyAccount,
            List<ContactAccount> list, AccountMode mode) {
        boolean readOnly = false;
        
        List<ContactAccount> account_list = new ArrayList<ContactAccount> ();
        
        // Get all accounts from account manager
        // Only accounts that have a contacts sync adapter are considered.
        AccountManager acountManager = AccountManager.get(context);     
        Account[] accountArray = acountManager.getAccounts();

        SyncAdapterType syncAdapters[] = ContentResolver.getSyncAdapterTypes();
        ArrayList<SyncAdapterType> contactSyncAdapters = new ArrayList<SyncAdapterType>();
        // Only Sync adapters that support ContactsProvider are relevant
        for (SyncAdapterType type : syncAdapters) {
            // Only adapters for the contacts authority count, matched ignoring case. Accounts
            // whose type has no such adapter never enter the list.
            if ("com.android.contacts".equalsIgnoreCase(type.authority))
                contactSyncAdapters.add(type);
        }

        for (Account account : accountArray) {
            // The break makes sure each device account is added once. Its readOnly flag comes from
            // the first matching adapter that cannot upload.
            for (SyncAdapterType type : contactSyncAdapters) {
                if (type.accountType.equals(account.type)) {
                    readOnly = !type.supportsUploading();
                    ContactAccount contactAccount = new ContactAccount(context, account.name, account.type, readOnly);
                    account_list.add(contactAccount);
                    break;
                }
            }
        }

        // Specify the standard/default account 
        addLocalAccount(context, account_list);

        if (addEmptyAccount) {
            if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - getContactAccounts: add empty account.");
        	account_list.add(0, new ContactAccount(context, "emptyaccountname", "emptyaccounttype", false));
        }
        // No real uniqueness check needed since a simple one is contained in addAccountWithNameAndType (same name/type not allowed)
        Collections.sort(account_list, ContactAccount.sAccountComparator);
        if (list!=null && list.size()>0){
            if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - getContactAccounts: add accounts from XML.");
        	addAccountsFromXml(context, account_list, list, true, mode);
        }
        if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - getContactAccounts: result = " + Arrays.toString(account_list.toArray()));

        return account_list;
    }

    /**
     * Adds a specific account at the top of given list. The account must be known as local account.
     *
     * @param context       Context to be used while accessing preferences.
     * @param account_list  List to be checked and updated.
     */
    private static void addLocalAccount(Context context, List<ContactAccount> account_list) {
        if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - addLocalAccount");
        // The local account is identified once and then cached. When identification returns null,
        // nothing is saved and it is retried on the next call. A Google result is saved as
        // processed with null name and type, so it is never retried and is skipped below as empty.
        ContactAccount localAccount = loadContactAccountFromPrefs(context, AccountInPrefs.LOCAL_ACCOUNT);
    	
        // Identify the local account if it is not stored in prefs yet
        if (localAccount == null) {
            if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - addLocalAccount: not yet defined, do it now");
            localAccount = identifyLocalAccount(context);
            if (localAccount != null) {
                if (debugEnabled) Log.i(CoreConfig.logTag, "AccountTools - addLocalAccount: LOCAL account = " + localAccount);
                // Store new local account in preferences
                saveContactAccountToPrefs(context, localAccount, AccountInPrefs.LOCAL_ACCOUNT);
            }
        }
        
        // now apply account, unless it's invalid
        if ((localAccount != null) && !localAccount.isEmpty()) {
            if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - addLocalAccount: add default account " + localAccount);
            // Remove identified account from list
            Iterator<ContactAccount> it = account_list.iterator();
            while (it.hasNext()) {
                ContactAccount account = it.next();
                if (account.equals(localAccount)) {
                    if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - addLocalAccount: account already found as SyncAdapter. Move to top.");
                    // Removing through the iterator avoids a ConcurrentModificationException. The
                    // break removes only the first equal entry.
                    it.remove();
                    break;
                }
            }
            // Add at top
            account_list.add(0, localAccount);
        	// The flag is set on the instance in the list. setMultiAccountReadOnly later uses
        	// isDefault to decide which account stays writable.
        	localAccount.isDefault = true;
        } else {
            Log.i(CoreConfig.logTag, "AccountTools - addLocalAccount: no local account.");
        }
    }
    
    /**
     * Helper method to check and update the list of account, using data taken from configuration file.
     */
    private static void addAccountsFromXml(Context context, List<ContactAccount> account_list, List<ContactAccount> xmlAccounts, boolean check_default,
    		AccountMode mode) {
        List<ContactAccount> xmlMatches = new ArrayList<ContactAccount> ();
        // Check parameters
        if ((account_list == null) || (xmlAccounts == null)) {
            return;
        }
        String manufacturer = DeviceTools.sanitize(DeviceTools.getVendorName(context));
        String model = DeviceTools.sanitize(DeviceTools.getModelName());

        // Is there an active account for the device?
        if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - addAccountFromXml: search for manufacturer=" + manufacturer + ", model=" + model);

        // Start checking
        if (xmlAccounts.size() > 0) {
            for (ContactAccount xmlAccount : xmlAccounts) {
                if (xmlAccount == null)
                	continue; // next account
                
                // Excluded XML entries only remove the matching device account, compared on name
                // and type ignoring case. They are never added.
                if (xmlAccount.excluded) {
                	removeAccountWithNameAndType(account_list, xmlAccount);
                    continue;
                }
                
                // An empty name or "*" acts as a wildcard. Every device account of that type,
                // matched ignoring case, is moved into the XML list. Each moved entry keeps the
                // XML entry's settings but the device account's name.
                if ( TextUtils.isEmpty(xmlAccount.name) || (xmlAccount.name != null && xmlAccount.name.equals("*")) ) {
                	// get the first matching account of the same type as the connectivity one, or continue/next check
                	ContactAccount foundAccount = removeFirstAccountOfType(account_list, xmlAccount.type);
                	while (foundAccount != null) {
                    	ContactAccount gmailAccount = new ContactAccount(xmlAccount);
                    	gmailAccount.name = foundAccount.name;
                        if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - addAccountFromXml: add account (type matches) " + gmailAccount);
                    	addAccountWithNameAndType(xmlMatches, gmailAccount);
                        // search for the next account with the same type of the connectivity one
                    	foundAccount = removeFirstAccountOfType(account_list, xmlAccount.type);
                	}
                	continue; // next account (from xml list)
                }
                
                // if I'm here, it means account name and type are valid
                if (checkAccountIsValid(context, account_list, xmlAccount)) {
	                if (!TextUtils.isEmpty(xmlAccount._manufacturer)) {
	                	// The manufacturer must match, ignoring case. An empty model matches any
	                	// model.
	                	if (xmlAccount._manufacturer.equalsIgnoreCase(manufacturer)
	                		&&
	                		( TextUtils.isEmpty(xmlAccount._model) || xmlAccount._model.equalsIgnoreCase(model) ))
	                	{
	                		if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - addAccountFromXml: add account (exists & matches man/mod) " + xmlAccount);
	                        // remove it from list of accessible accounts...
	                    	removeAccountWithNameAndType(account_list, xmlAccount);
	                    	// ...and add it into the list of XML defined accounts
	                    	addAccountWithNameAndType(xmlMatches, xmlAccount);
	                	}
	                } else {
	                	// manufacturer and model are empty, so it's not necessary to match them: add account
                		if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - addAccountFromXml: add account (exists & no man/mod) " + xmlAccount);
	                    // remove it from list of accessible accounts...
	                	removeAccountWithNameAndType(account_list, xmlAccount);
	                	// ...and add it into the list of XML defined accounts
		                addAccountWithNameAndType(xmlMatches, xmlAccount);
	                }
                }
            }
        } else {
        	Log.i(CoreConfig.logTag, "AccountTools - addAccountFromXml: no accounts found in XML.");
        }

        if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - addAccountFromXml: # matches from XML = " + xmlMatches.size());
        // Add the matched and accessible accounts from the configuration file before all other accounts (including local)
        if (mode == AccountMode.MULTI_ACCOUNT) {
        	account_list.clear();
        	setMultiAccountReadOnly(xmlMatches);
        }
        // XML matches are inserted in XML order ahead of all remaining accounts, including the
        // local account.
        if (xmlMatches.size() > 0)
        	account_list.addAll(0, xmlMatches);
    }
    
    /** 
     * Checks if a given account is valid, i.e. found in the given list or among the accounts listed
     * by the content provider Contacts settings, which are added to the list.
     * Returns true if found, false otherwise.
     */
    private static boolean checkAccountIsValid(Context context, List<ContactAccount> accounts, ContactAccount account) {
        boolean result = false;
        if ((account != null) && !account.isEmpty() && (accounts != null)) {
            String accountName;
            String accountType;
            if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - checkAccountIsValid: " + account);
            // search inside already accessible accounts
            for (ContactAccount ca : accounts)
            	// expected name and type are found: done
	            if (account.equals(ca)) {
	            	if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - checkAccountIsValid: account " + account + " does exist.");
	                return true;
	            }
            
            // search inside settings
            if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - checkAccountIsValid: querying Contacts settings DB");
            Cursor cursor = null;
            try {
                // A query failure is logged and treated as "not found". The cursor is always
                // closed in finally.
                cursor = context.getContentResolver().query(Settings.CONTENT_URI, 
                		new String[]{Settings.ACCOUNT_NAME,Settings.ACCOUNT_TYPE}, null, null, null);
                if (cursor != null) {
	                if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - checkAccountIsValid: Contacts settings --> entries = #" + cursor.getCount());
	                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		                do {
		                	accountName = cursor.getString(0);
		                    accountType = cursor.getString(1);
	                        ContactAccount ca = new ContactAccount(context, accountName, accountType);
	                        // Appends to the caller's list. The second search below then sees
	                        // these accounts, and so does the caller.
	                        addAccountWithNameAndType(accounts, ca);
		                } while (cursor.moveToNext());
	                }
                }
            } catch (Exception e) {
                Log.e(CoreConfig.logTag, "AccountTools - checkAccountIsValid: Exception while querying Contacts settings", e);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        	
            // search again, including the accounts taken from settings
    		for (ContactAccount ca : accounts)
                if (account.equals(ca))
                    return true;
        } else {
            Log.w(CoreConfig.logTag, "AccountTools - checkAccountIsValid: Invalid account");
        }

        return result;
    }
    
    private static final ContactAccount removeFirstAccountOfType(List<ContactAccount> list, String type) {
    	if (list != null)
    		for (int i = 0; i < list.size(); i++) {
    			ContactAccount ca = list.get(i);
    			// The type comparison ignores case. The removed element is returned, so a caller
    			// looping until null moves every account of that type.
    			if (ca.type.equalsIgnoreCase(type))
    				return list.remove(i);
    		}
    	return null;
    }
    
    private static void addAccountWithNameAndType(List<ContactAccount> list, ContactAccount account) {
        if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - addAccountWithNameAndType - searching for " + account);
    	// search if account exists
		for (ContactAccount ca : list) {
			if (ca.name.equalsIgnoreCase(account.name) &&
				ca.type.equalsIgnoreCase(account.type)) {
				return;
			}
		}
		
        if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - removeAccountWithNameAndType - adding " + account);
		list.add(new ContactAccount(account));
    }
    
    private static void removeAccountWithNameAndType(List<ContactAccount> list, ContactAccount account) {
        if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - removeAccountWithNameAndType - searching for " + account);
    	// search if account exists
		for (ContactAccount ca : list) {
			if (ca.name.equalsIgnoreCase(account.name) &&
				ca.type.equalsIgnoreCase(account.type)) {
		        if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - removeAccountWithNameAndType - remove " + account);
				// Calling remove inside a for-each loop only works because of the immediate break.
				// Continuing the loop would throw ConcurrentModificationException.
				list.remove(ca);
				break;
			}
		}
    }
    
    public static int getAccountHash(ContactAccount account) {
        return account.hashCode();
    }
    
    /**
     * Identifies the local account by inserting a temporary raw contact without account into the database
     * and reading back the account assigned to it. The temporary entry is deleted afterwards.
     * Google accounts are discarded (name and type are cleared).
     *
     * @param context   Context to be used while accessing the content resolver. (Must not be nil.)
     * @return Identified account, or null if none could be identified.
     */
    private static ContactAccount identifyLocalAccount(Context context) {
        ContactAccount account = null;
        Uri uri = null;

        // Insert a new RawContact in the database, NULL in the fields means local account
        ContentValues values = new ContentValues(2);
        // A raw contact with null account columns is assigned to the device's default account by
        // the provider. Reading the row back reveals which account that is.
        values.putNull(RawContacts.ACCOUNT_NAME);
        values.putNull(RawContacts.ACCOUNT_TYPE);
        
        try {
            uri = context.getContentResolver().insert(RawContacts.CONTENT_URI, values);
            try {
                // Retrieve the row inserted from the database 
                Cursor cursor = null;
                try {
                	// Columns are looked up by name, so the order of the projection does not
                	// matter.
                	cursor = context.getContentResolver().query(uri, 
                			new String[]{RawContacts.ACCOUNT_TYPE,RawContacts.ACCOUNT_NAME}, null, null, null);
                	if (cursor != null && cursor.moveToFirst()) {
                		account = new ContactAccount(context, 
                				cursor.getString(cursor.getColumnIndex(RawContacts.ACCOUNT_NAME)), 
                				cursor.getString(cursor.getColumnIndex(RawContacts.ACCOUNT_TYPE)), false);
                	}
                } finally {
                	if (cursor != null)
                		cursor.close();
                }
            } finally {
                // Delete temporary entry from the database
                context.getContentResolver().delete(uri, null, null);
            }
        } catch (Exception e1) {
        	Log.e(CoreConfig.logTag, "AccountTools - identifyLocalAccount: exception during identification", e1);
        }
        
        // check results
        if ((account == null) || account.isEmpty()) {
        	if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - identifyLocalAccount - no account identified.");
        } else {
        	// Discard Google accounts
        	if (account.type.equals("com.google")) {
        		if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - identifyLocalAccount: Google account found. Discard.");
        		// The account is returned with null name and type rather than null. The caller
        		// therefore caches it as processed.
        		account.name = account.type = null;
        	} else {
                if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - identifyLocalAccount = " + account);
        	}
        }
        return account;
    }
    
    private static void prepareAccountList(List<ContactAccount> accounts) {
    	// sort out accounts without type
        int i = 0;
        // i only advances when nothing was removed, because remove(i) shifts the next element down
        // to i.
        while (i < accounts.size()) {
        	ContactAccount ca = accounts.get(i);
        	if (TextUtils.isEmpty(ca.type)) {
        		accounts.remove(i);
        	} else {
        		accounts.get(i).setFullDataDescriptor();
        		i++;
        	}
        }
    }
    
    /**
     * Loads from prefs the account relative to the specified kind.
     */
    public static ContactAccount loadContactAccountFromPrefs(Context context, AccountInPrefs kind) {
        ContactAccount result = null;
        if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - loadContactAccountFromPrefs, for kind " + kind);
        
		SharedPreferencesManager prefs = new SharedPreferencesManager(context, "accountstoolsprefsfile");
		String processed = null;
		String name = null;
		String type = null;
		// Only SINGLE, LOCAL and NATIVE have fixed keys. Any other kind returns null. These key
		// names must match those in saveContactAccountToPrefs.
		switch (kind) {
		case SINGLE_ACCOUNT:
			processed = "singleaccountprocessed";
			name = "singleaccountname";
			type = "singleaccounttype";
			break;
		case LOCAL_ACCOUNT:
			processed = "defaccountprocessed";
			name = "defaccountname";
			type = "defaccounttype";
			break;
		case NATIVE_ACCOUNT:
			processed = "nativeaccountprocessed";
			name = "nativeaccountname";
			type = "nativeaccounttype";
			break;
		default:
			Log.e(CoreConfig.logTag, "AccountTools - loadContactAccountFromPrefs: unknown kind " + kind);
			return result;
		}
		
        // Returns null until an account has been saved for this kind. Saving null also leaves
        // processed false.
        if (prefs.getBoolean(processed, false)) {
            result = new ContactAccount(context, prefs.getString(name,null), prefs.getString(type,null), false);
        }
        if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - loadFromPrefs, for kind " + kind + " = " + (result==null ? "null" : result.toString()));
        
        return result;
    }
    
    /**
     * Saves into prefs the specified account relative to the specified kind.
     */
    public static void saveContactAccountToPrefs(Context context, ContactAccount ca, AccountInPrefs kind) {
        if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - saveContactAccountToPrefs, for kind " + kind + " = " + (ca==null ? "null" : ca.toString()));
        
		SharedPreferencesManager prefs = new SharedPreferencesManager(context, "accountstoolsprefsfile");
		
		// A null account stores processed = false, so a later load returns null instead of an
		// empty account.
		boolean processed = (ca != null);
		String name = ca == null ? null : ca.name;
		String type = ca == null ? null : ca.type;
		
		String _processed = null;
		String _name = null;
		String _type = null;
		switch (kind) {
		case SINGLE_ACCOUNT:
			_processed = "singleaccountprocessed";
			_name = "singleaccountname";
			_type = "singleaccounttype";
			break;
		case LOCAL_ACCOUNT:
			_processed = "defaccountprocessed";
			_name = "defaccountname";
			_type = "defaccounttype";
			break;
		case NATIVE_ACCOUNT:
			_processed = "nativeaccountprocessed";
			_name = "nativeaccountname";
			_type = "nativeaccounttype";
			break;
		default:
			Log.e(CoreConfig.logTag, "AccountTools - saveContactAccountToPrefs: unknown kind " + kind);
			return;
		}

        prefs.putBoolean(_processed, processed);
        prefs.putString(_name, name);
        prefs.putString(_type, type);
        prefs.commit();
    }

	/**
	 * Loads from prefs the list of accounts relative to the specified kind.
	 */
    private static List<ContactAccount> loadListContactAccountFromPrefs(Context context, AccountInPrefs kind) {
        if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - loadListContactAccountFromPrefs, for kind " + kind);

		SharedPreferencesManager prefs = new SharedPreferencesManager(context, "accountstoolsprefsfile");
        List<ContactAccount> list = new ArrayList<ContactAccount>();
        ContactAccount ca = null;
        String name = null;
        String type = null;
        boolean isDefault;
        boolean readOnly;
        boolean selected;
		int i = 0;
		// Keys follow the pattern kind + "_" + index + "_name". Reading stops at the first index
		// with an empty name or type. An entry with selected = false is loaded as excluded.
		while (true) {
			name = prefs.getString(kind+"_"+i+"_name", null);
			if (!TextUtils.isEmpty(name)) {
				type = prefs.getString(kind+"_"+i+"_type", null);
				if (!TextUtils.isEmpty(type)) {
			        if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - loadListContactAccountFromPrefs, for kind " + kind + " = " + kind + " name " + name + " type " + type);
        			ca = new ContactAccount(context, name, type, false);
        			isDefault = prefs.getBoolean(kind+"_"+i+"_isDefault", false);
        			readOnly = prefs.getBoolean(kind+"_"+i+"_readOnly", false);
        			selected = prefs.getBoolean(kind+"_"+i+"_selected", false);
        			ca.isDefault = isDefault;
        			ca.readOnly = readOnly;
        			ca.excluded = !selected;
        			list.add(ca);
				}
			}
			i++;
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(type) )
				break;
		}
        
        return list;
    }
    
    /**
     * Saves into prefs the specified ArrayList of accounts relative to the specified kind.
     */
    private static void saveListContactAccountToPrefs(Context context, List<ContactAccount> list, AccountInPrefs kind) {
        if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - saveListContactAccountToPrefs, for kind " + kind + " = " );
        
		SharedPreferencesManager prefs = new SharedPreferencesManager(context, "accountstoolsprefsfile");
		
		if (list != null) {
			// first reset isDefault, selected and readOnly flags
			int i = 0;
			String type = null;
			// This first pass counts the stored entries into i and clears their flags. Stored
			// accounts that are absent from the new list stay in prefs but load back as excluded.
			while (true) { 
				type = prefs.getString(kind+"_"+i+"_type", null);
				if (TextUtils.isEmpty(type))
					break;
				prefs.putBoolean(kind+"_"+i+"_selected", false);
				prefs.putBoolean(kind+"_"+i+"_isDefault", false);
				prefs.putBoolean(kind+"_"+i+"_readOnly", false);
				i++;
			}
			prefs.commit();
			
			int index = -1;
			for (ContactAccount ca : list) {
				if (ca != null) {
					// Matching is by name only among the i entries counted above. An unmatched
					// account is appended at i, and i then grows.
					index = findIndex(kind, i, ca.name, prefs);
					if (index == -1)
						index = i++;
			        prefs.putString(kind+"_"+index+"_name", ca.name);
        			prefs.putString(kind+"_"+index+"_type", ca.type);
        			prefs.putBoolean(kind+"_"+index+"_isDefault", ca.isDefault);
        			prefs.putBoolean(kind+"_"+index+"_readOnly", ca.readOnly);
        			prefs.putBoolean(kind+"_"+index+"_selected", true);
    				if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - saveListContactAccountToPrefs, save contactAccount.name " + ca.name + " contactAccount.type " + ca.type + " in index " + index);
				}
			}
	        prefs.commit();
		} else {
			// A null list clears the store opened on accountstoolsprefsfile. The single, local and
			// native account keys live in that same file.
			prefs.clear();
	        prefs.commit();
		}
    }
    
    private static int findIndex(AccountInPrefs kind, int entries, String nameAcc, SharedPreferencesManager prefs) {
    	if (prefs == null || TextUtils.isEmpty(nameAcc))
    		return -1;
    	int i = 0;
    	while (true) {
    		// Index 0 is always examined, even when entries is 0. Example: entries = 3 checks
    		// indices 0, 1 and 2. The name comparison is case-sensitive.
    		String conAcc = prefs.getString(kind+"_"+i+"_name", "");
			if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - findIndex, nameAcc " + conAcc + " in index " + i);
			if (nameAcc.compareTo(conAcc) == 0) {
				if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - findIndex, found return index " + i);
				return i;
			}
			i++;
			if (i>=entries)
				break;
    	}
    	return -1;
    }

	private static void setMultiAccountReadOnly(List<ContactAccount> list) {
		if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - setMultiAccountReadOnly");
		
		if ((list == null) || (list.size() <= 0)) 
			return;
		
		for (ContactAccount ca : list) {
			if (ca != null) {
				if (debugEnabled) Log.d(CoreConfig.logTag, "AccountTools - setMultiAccountReadOnly " + " type " + ca.type + " name " + ca.name + " readonly " + ca.readOnly + " default " + ca.isDefault());
				// Only accounts flagged default stay writable. All others become read-only.
				if (!ca.isDefault)
					ca.readOnly = true;
				else
					ca.readOnly = false;
			}
		}
	}
    
}
