/*
 * Works out which device contact accounts the sync code reads from and writes to, and which
 * account receives new contacts. AccountControllerImpl fills a cached account list in its
 * constructor and guards it with a reloadNeeded flag. getContactAccounts refills that cache
 * according to the mode, and getRawContactUri, getWritableAccount and getDefaultAccount all read
 * from it. In the raw-contacts and default modes an XML configuration supplies the configured
 * accounts and the account mode. In native mode a single sync-adapter account is read from
 * preferences and checked against AccountManager.
 */
package com.minonia.vox.android.coreservicestransfer.tools.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.PIMException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AccountController {
	/**
	 * Guards every Log.d and Log.v call in this class; the Log.i, Log.e and most Log.w calls do
	 * not check it.
	 */
	static final boolean DEBUG = CoreConfig.enabledByDefault && false;

	/**
	 * Each switch in AccountControllerImpl branches on this value to choose how accounts are
	 * loaded and which account a written contact goes into.
	 */
	public enum AccountControllerMode {
		// SyncAdapter mode
		MODE_NATIVE,
		// RawContacts mode
		MODE_RAWCONTACTS,
		// Default AddressBook mode
		MODE_DEFAULT;
	}

	/**
	 * Called only from getContactAccounts in default mode, when the single-account mode picks an
	 * account not previously stored in preferences.
	 */
	public interface IAccountsListener {

		/**
		 * Notify that the accounts list has changed
		 */
		public void onAccountsChanged();

	}

	public interface IAccountController {

		public AccountControllerMode getMode();

		public Uri getRawContactUri() throws PIMException;

		public List<ContactAccount> getContactAccounts();

		public void resetAccountServerIds();

		public String getAccountServerId(String accountName,
				String accountType);

		///////////////////////////////////////////////////////
		// Method getWritableAccount
		///////////////////////////////////////////////////////
		public ContactAccount getWritableAccount(String serverId);

		///////////////////////////////////////////////////////
		// Method getExcludedAccounts
		///////////////////////////////////////////////////////
		public List<ContactAccount> getExcludedAccounts();
	}

	/**
	 * Keeps one cached account list per instance, so its methods assume use from one thread at a
	 * time.
	 */
	public static class AccountControllerImpl implements IAccountController {

		private Context context;
		/**
		 * Set only by loadSyncAdapterAccounts; while it is null, getRawContactUri throws in native
		 * mode and getWritableAccount returns null there.
		 */
		private ContactAccount syncAdapterAccount = null;
		private List<ContactAccount> accounts;
		private ContactAccount defaultAccount;
		/**
		 * While true, the next getContactAccounts call rebuilds accounts; that call then clears
		 * it.
		 */
		private boolean reloadNeeded;
		/**
		 * Keyed by "name|#|type", with "NULL" standing in for a null part, as built in
		 * getAccountServerId.
		 */
		private Map<String,String> serverIdMap;
		/**
		 * Maps a server id to its account; getWritableAccount reads it only when serverIdMap is
		 * non-null.
		 */
		private Map<String,ContactAccount> serverIdAccounts;
		/**
		 * Assigned only in the raw-contacts and default branches of the constructor, from the
		 * parsed XML.
		 */
		private List<ContactAccount> configuredAccounts;
		/**
		 * Holds RW_ACCOUNT until the XML configuration replaces it.
		 */
		private ContactAccountParserConfig.AccountMode accountMode = ContactAccountParserConfig.AccountMode.RW_ACCOUNT;
		private AccountControllerMode mode;
		private IAccountsListener listener;

		public AccountControllerImpl(Context context, int contactsConfigXmlResId,
				boolean needEventsForSyncAdapter, boolean loadInBackground,
				IAccountsListener accountsListener) {

			this.context = context;
			this.listener = accountsListener;
			// The mode is fixed before the switch, so the switch takes the raw-contacts branch and
			// the configuration file is parsed.
			this.mode = AccountControllerMode.MODE_RAWCONTACTS;
			switch (mode) {
			case MODE_NATIVE:
				if (AccountController.DEBUG)
					Log.d(CoreConfig.logTag,
							"AccountController - AccountControllerImpl, mode="
									+ mode);
				break;
			case MODE_RAWCONTACTS:
			case MODE_DEFAULT:
				// Parse the contact configuration file
				ContactAccountParserConfig contactConfig = new ContactAccountParserConfig();
				contactConfig.loadFromXml(this.context, contactsConfigXmlResId);
				this.accountMode = contactConfig.getAccountMode();
				this.configuredAccounts = contactConfig.getAccounts();

				if (mode == AccountControllerMode.MODE_DEFAULT) {
					if (AccountController.DEBUG)
						Log.d(CoreConfig.logTag,
								"AccountController - AccountControllerImpl, mode="
										+ mode + ", single account = "
										+ contactConfig.isSingleAccountMode());
				} else {
					if (AccountController.DEBUG)
						Log.d(CoreConfig.logTag,
								"AccountController - AccountControllerImpl, mode="
										+ mode);
				}
			}
			// Raising the flag before the call forces an initial load, so accounts is filled
			// before any other method runs.
			this.reloadNeeded = true;
			this.getContactAccounts();
		}

		@Override
		public final AccountControllerMode getMode() {
			return(mode);
		}

		@Override
		public final Uri getRawContactUri() throws PIMException {

			// If SyncAdapter mode, add source account query param to target URI
			Uri resultUri;
			// In native mode the query parameters tie inserted raw contacts to the sync-adapter
			// account; other modes use the plain content URI.
			if (this.mode == AccountControllerMode.MODE_NATIVE) {
				// Reloading first lets an account that appeared since the last load be picked up
				// before the null check fails.
				if (this.reloadNeeded)
					this.getContactAccounts();
				if (this.syncAdapterAccount == null) {
					Log.e(CoreConfig.logTag,
							"AccountController - getRawContactUri: invalid contact sync adapter.");
					throw new PIMException("Invalid contact sync adapter", 12); 
				} else {
					resultUri = ContactsContract.RawContacts.CONTENT_URI
							.buildUpon()
							.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME,
									this.syncAdapterAccount.name)
							.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE,
									this.syncAdapterAccount.type).build();
				}
			} else {
				resultUri = ContactsContract.RawContacts.CONTENT_URI;
			}
			return resultUri;
		}

		@Override
		public final List<ContactAccount> getContactAccounts() {

			if (AccountController.DEBUG) Log.d(CoreConfig.logTag, "AccountController - getContactAccounts, mode=" + mode + ", reload=" + reloadNeeded);

			// In native mode an empty or null cache also forces a reload, so a missing sync
			// account is retried on every call even with the flag clear.
			if (!this.reloadNeeded && mode == AccountControllerMode.MODE_NATIVE) {
				if (this.accounts!=null && this.accounts.isEmpty()) {
					this.reloadNeeded = true;
				}
				if (this.accounts==null) {
					this.reloadNeeded = true;
				}
			}
			if (this.reloadNeeded) {

				switch (mode) {
				case MODE_NATIVE:
					this.accounts = loadSyncAdapterAccounts();
					break;
				case MODE_DEFAULT:
					this.accounts = AccountTools.getSyncContactsAccounts(this.context, false, configuredAccounts, accountMode);
					// Runs before updateSingleAccount so that, with no stored choice, an isDefault
					// account is available to become the single account.
					ensureDefaultAccount();
					if (accountMode == ContactAccountParserConfig.AccountMode.SINGLE_ACCOUNT) {
						// In single account mode, be sure we update preference and notify once
						if (updateSingleAccount() && listener!=null) {
							if (AccountController.DEBUG) Log.d(CoreConfig.logTag, "AccountController - getContactAccounts: single account has changed. Notify listener.");
							listener.onAccountsChanged();
						}
					}
					break;
				case MODE_RAWCONTACTS:
					this.accounts = AccountTools.getSyncContactsAccounts(this.context, false, configuredAccounts, accountMode);
					// Raw-contacts mode keeps no default account; a target account there comes
					// from a server id instead.
					clearDefaultFlags();
					break;
				}
				this.reloadNeeded = false;
			}
			if (AccountController.DEBUG) Log.d(CoreConfig.logTag, "AccountController - getContactAccounts: found accounts #"+(this.accounts==null?-1:this.accounts.size()));
			if (AccountController.DEBUG && this.accounts!=null) Log.v(CoreConfig.logTag, "AccountController - getContactAccounts: accounts = "+Arrays.toString(this.accounts.toArray()));
			return this.accounts;
		}

		/**
		 * Returns a list with at most one account. For example, if preferences hold type T and
		 * AccountManager has an account "a" of type T, syncAdapterAccount becomes ("a", T). If no
		 * account of type T exists, syncAdapterAccount is set to null and the list stays empty.
		 */
		private List<ContactAccount> loadSyncAdapterAccounts() {  // in case of SyncAdapter (mode=NATIVE)
			List<ContactAccount> accounts = new ArrayList<ContactAccount>(1);

			ContactAccount savedNativeAccount = AccountTools.loadContactAccountFromPrefs(context, ContactAccount.AccountInPrefs.NATIVE_ACCOUNT);
			String synchroneousAccountType = null;
			if (savedNativeAccount!=null) {
				synchroneousAccountType = savedNativeAccount.type;
				// Seeds syncAdapterAccount with the saved value; the checks below then confirm,
				// replace or drop it.
				this.syncAdapterAccount = savedNativeAccount;
			}

			if (synchroneousAccountType != null) {
				String accountName = null;

				// Retrieve the first contact account
				Account[] synchroneousAccounts = AccountManager.get(context).getAccountsByType(synchroneousAccountType);
				// For now, we only try to  get the first account
				if (synchroneousAccounts.length > 0)
					accountName = synchroneousAccounts[0].name;

				// Falls back to scanning every device account for the first one of the saved type.
				if (accountName == null) {
					// Else use the other sync accounts if any
					Account[] allAccounts = AccountManager.get(context)
							.getAccounts();
					for (Account account : allAccounts) {
						if (account.type.equals(synchroneousAccountType)) {
							accountName = account.name;
							break;
						}
					}
				}
				if (this.syncAdapterAccount == null) {
					if (accountName != null) {
						this.syncAdapterAccount = new ContactAccount(this.context, accountName, synchroneousAccountType);
						if (AccountController.DEBUG)
							Log.d(CoreConfig.logTag,
									"AccountController - getSyncAdapterAccount: account newly created: "
											+ this.syncAdapterAccount);
					} else {
						if (AccountController.DEBUG)
							Log.d(CoreConfig.logTag,
									"AccountController - getSyncAdapterAccount: still no accounts found.");
					}
				} else if (accountName == null) {
					if (AccountController.DEBUG)
						Log.d(CoreConfig.logTag,
								"AccountController - getSyncAdapterAccount: account has been deleted");
					this.syncAdapterAccount = null;
					Log.w(CoreConfig.logTag,
							"AccountController - onAccountsUpdated: account deleted, clear sync infos.");
				} else {
					// Rebuilt from the name AccountManager returned, so it may carry a different
					// name than the saved account.
					this.syncAdapterAccount = new ContactAccount(this.context, accountName, synchroneousAccountType);
					if (AccountController.DEBUG)
						Log.d(CoreConfig.logTag,
								"AccountController - getSyncAdapterAccount: no change, account still exist: "
										+ this.syncAdapterAccount);
				}
				if (this.syncAdapterAccount!=null)
					accounts.add(this.syncAdapterAccount);
			} else { // synchroneousAccountType == null
				if (CoreConfig.enabledByDefault)
					Log.w(CoreConfig.logTag,
							"AccountController - getSyncAdapterAccount: account NOT yet defined.");
			}
			return(accounts);
		}
		
		/**
		 * Narrows accounts in place to one entry. A still-valid stored choice wins; otherwise the
		 * first isDefault account is chosen, or the only account when there is exactly one. Every
		 * other account gets excluded set. Returns true when preferences held no matching account.
		 * For example, with accounts [A default, B] and empty preferences: A is chosen and saved,
		 * B is excluded, accounts becomes [A], and the method returns true.
		 */
		private boolean updateSingleAccount() {
			boolean is_new = false;
			if (AccountController.DEBUG)
				Log.d(CoreConfig.logTag,
						"AccountController - setSingleAccount");

			// if default, override with the single account in prefs if exists
			ContactAccount singleAccount = AccountTools.loadContactAccountFromPrefs(
							this.context, ContactAccount.AccountInPrefs.SINGLE_ACCOUNT);

			boolean found = false;
			if (singleAccount != null) {
				for (ContactAccount account : accounts) {
					if (account.equals(singleAccount)) {
						found = true;
						Log.i(CoreConfig.logTag,
								"AccountController - setSingleAccount: account still exist = "
										+ singleAccount);
						singleAccount = account;
						// Swaps in the loaded instance so that the flags set below apply to the
						// object kept in the list.
						singleAccount.isDefault = true;
						break;
					}
				}
				if (!found) {
					Log.w(CoreConfig.logTag,
							"AccountController - setSingleAccount: single account in prefs isn't valid anymore = "
									+ singleAccount);
					singleAccount = null;
					// Stores null for the single-account preference once the saved account has
					// gone.
					AccountTools.saveContactAccountToPrefs(this.context,
							singleAccount, ContactAccount.AccountInPrefs.SINGLE_ACCOUNT);
				}
			}

			for (ContactAccount account : accounts) {
				if (!account.equals(singleAccount)) {
					if (singleAccount == null && account.isDefault) {
						singleAccount = account;
						Log.i(CoreConfig.logTag,
								"AccountController - setSingleAccount: found new single contact account - "
										+ singleAccount);
						AccountTools.saveContactAccountToPrefs(this.context, account, ContactAccount.AccountInPrefs.SINGLE_ACCOUNT);
					} else if (singleAccount==null && accounts.size()==1) {
						singleAccount = account;
						Log.i(CoreConfig.logTag,
								"AccountController - setSingleAccount: only 1 account - set as new single contact account - "
										+ singleAccount);
						AccountTools.saveContactAccountToPrefs(this.context, singleAccount, ContactAccount.AccountInPrefs.SINGLE_ACCOUNT);
					} else {
						account.excluded = true;
					}
				}
			}
			// now set the only one!
			accounts.clear();
			if (singleAccount != null) {
				accounts.add(singleAccount);
			} else {
				Log.e(CoreConfig.logTag, "AccountController - setSingleAccount: no default account found whereas SingleAccount is set");
			}
			// Also true when preferences were empty, which is why the listener is notified on
			// first use.
			is_new = !found;
			return is_new;
		}

		private void clearDefaultFlags() {
			if (this.accounts!=null && this.accounts.size()>0) {
				for(ContactAccount account:accounts){
					account.isDefault = false;
				}
			}
		}

		/**
		 * For example, in [A excluded, B, C] with no default, B becomes the default; an empty or
		 * null list, or one where all accounts are excluded, is left unchanged.
		 */
		private void ensureDefaultAccount() {
			// Update plugged accounts defaults depending the exclusion
			// and ensure at least one default if any
			if (this.accounts!=null && this.accounts.size()>0) {
				boolean hasDefault = false;
				for (ContactAccount account : this.accounts) {
					if (account.isDefault && !account.excluded) {
						hasDefault = true;
						break;
					}
				}
				if (!hasDefault) {
					for (ContactAccount account : this.accounts) {
						if (!account.excluded) {
							// Set this one as default
							account.isDefault = true;
							break;
						}
					}
				}
			}
		}


		private static void preloadAccountServerIds() {
			if (AccountController.DEBUG)
				Log.d(CoreConfig.logTag,
						"AccountController - preloadAccountServerIds");
		}

		/**
		 * Only serverIdMap is cleared; serverIdAccounts stays, but getWritableAccount does not
		 * read it while serverIdMap is null.
		 */
		@Override
		public final void resetAccountServerIds() {
			if (AccountController.DEBUG)
				Log.d(CoreConfig.logTag,
						"AccountController - resetAccountServerIds");
			serverIdMap = null;
		}

		@Override
		public final String getAccountServerId(String accountName, String accountType) {

			if (this.serverIdMap == null) {
				if (AccountController.DEBUG)
					Log.d(CoreConfig.logTag,
							"AccountController - getAccountServerId: regenerate the list.");
				preloadAccountServerIds();
			}
			String serverId = null;
			if (serverIdMap != null) {
				// For example, name "bob" with a null type gives the key "bob|#|NULL"; the method
				// returns null when the map is null or has no such key.
				String key = (accountName == null ? "NULL" : accountName)
						+ "|#|"
						+ (accountType == null ? "NULL" : accountType);
				serverId = this.serverIdMap.get(key);
			}
			return serverId;
		}

		@Override
		public final ContactAccount getWritableAccount(String serverId) {
			ContactAccount res = null;

				if (AccountController.DEBUG) Log.d(CoreConfig.logTag, "AccountController - getWritableAccount, mode="+mode);
				// Native mode returns the sync-adapter account, possibly null, and default mode
				// returns getDefaultAccount. Raw-contacts mode requires a known server id whose
				// account is writable.
				switch(mode) {
				case MODE_NATIVE:
					res = this.syncAdapterAccount;
				break;
				case MODE_RAWCONTACTS:
					if (serverId==null) {
						// sneakyThrow lets the checked PIMException leave this method even though
						// the interface method declares no throws clause.
						throw sneakyThrow(new PIMException("Contact has no sync account server ID", 12));
					}

					if (AccountController.DEBUG)
						Log.d(CoreConfig.logTag,
								"AccountController - getServerIdAccount - Server Id = "
										+ serverId);
					if (serverIdMap == null) {
						if (AccountController.DEBUG)
							Log.d(CoreConfig.logTag,
									"AccountController - getServerIdAccount - Preloading Map of AccountServerId...");
						preloadAccountServerIds();
					}
					if (serverIdMap != null) {
						if (AccountController.DEBUG)
							Log.d(CoreConfig.logTag,
									"AccountController - getServerIdAccount - Mapof AccountServerId loaded.");
						res = this.serverIdAccounts.get(serverId);
					} else {
						if (AccountController.DEBUG)
							Log.d(CoreConfig.logTag,
									"AccountController - getServerIdAccount - Map of AccountServerId is null.");
					}

					// Both an unmapped id and a read-only account fail, so a non-null result in
					// this mode is always a writable account.
					if (res==null) {
						throw sneakyThrow(new PIMException("Contact has unknown sync account server ID", 12));
					} else if(res.readOnly) {
						throw sneakyThrow(new PIMException("Contact Account is read only, so Contact has incorrect sync account server ID", 12));
					}

				break;
				case MODE_DEFAULT:
						res = getDefaultAccount();
				}

			return res;
		}

		/**
		 * Uses the cached default unless a reload is pending. Otherwise it reloads through
		 * getContactAccounts and takes the first account that is isDefault and not excluded; it
		 * returns null when no account qualifies.
		 */
		private ContactAccount getDefaultAccount() {
			if (this.defaultAccount != null && !this.reloadNeeded) {
				return this.defaultAccount;
			} else {
				this.defaultAccount = null;
				List<ContactAccount> contactAccounts = getContactAccounts();
				for (ContactAccount account : contactAccounts) {
					if (account.isDefault && !account.excluded) {
						this.defaultAccount = account;
						break;
					}
				}
				return this.defaultAccount;
			}
		}

		@Override
		public final List<ContactAccount> getExcludedAccounts() {
			// Reads the XML-configured accounts, not the loaded list, and returns a new list on
			// each call.
			List<ContactAccount> list = new ArrayList<ContactAccount>();
			for(ContactAccount account: this.configuredAccounts) {
				if (account.excluded)
					list.add(account);
			}
			return list;
		}

		// Throws a checked exception from a method that does not declare it
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
			// The cast to the erased T is not checked at run time, so the original exception is
			// thrown unchanged and the method never returns normally.
			throw (T) thrown;
		}

	}
}
