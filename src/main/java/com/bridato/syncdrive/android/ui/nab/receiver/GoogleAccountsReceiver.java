/*
 * Keeps a stored set of Google account names in step with the accounts on the device, but only
 * once the app is provisioned. Each broadcast adds newly seen accounts with a false flag. For each
 * stored name no longer present, it deletes that account's data statistics through NabUtil and
 * drops its entry, then commits all edits at once.
 */
package com.bridato.syncdrive.android.ui.nab.receiver;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torsavio.android.sync.provider.Settings;
import com.bridato.syncdrive.android.model.application.InjectedBroadcastReceiver;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.minonia.util.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class GoogleAccountsReceiver extends InjectedBroadcastReceiver {

	HashMap<String, Boolean> googleAccounts;
	SharedPreferences sharedpreferences;

	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	private NabUtil nabUtil;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (!isStateProvisioned(context)) {
			return;
		}

		AccountManager accountManager = AccountManager.get(context);

		// Currently Application supports only GMail account.
		Account[] accounts = accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE);

		sharedpreferences = context.getSharedPreferences("google_contacts_pref",
				Context.MODE_PRIVATE);

		if (sharedpreferences != null) {
			Map<String, String> currentAccountSet = new HashMap<String, String>();

			for (Account tmpAccount : accounts) {
				currentAccountSet.put(tmpAccount.name, tmpAccount.type);
			}
			// This is current saved preference
			googleAccounts = (HashMap<String, Boolean>) sharedpreferences.getAll();

			// Edits stay pending until commit, so contains() and the earlier getAll() snapshot
			// both see the state from before this broadcast; a name added here is never removed in
			// the same pass.
			SharedPreferences.Editor editor = sharedpreferences.edit();
			for (Account tmpAccount : accounts) {
				// This is case of new account added.
				if (!sharedpreferences.contains(tmpAccount.name)) {
					// Names already stored keep the value they had.
					editor.putBoolean(tmpAccount.name, false);
				}
			}

			for (String accountTmp : googleAccounts.keySet()) {
				if (!currentAccountSet.containsKey(accountTmp)) {
					// Clean it up.
					nabUtil = new NabUtil(context, new LogImpl());
					nabUtil.deleteDataStatistics(accountTmp);

					editor.remove(accountTmp);
				}
			}

			editor.commit();
		}
	}

	/**
	 * Reads the app state setting and tells whether the app is provisioned.
	 */
	public boolean isStateProvisioned(Context aContext) {
		boolean vState = true;

		Integer stateId = Settings.SettingsTable.getIntSetting(aContext.getContentResolver(), "app.state");
		// Only a stored value of exactly 1 counts as provisioned; a missing setting or any other
		// number gives false.
		if (stateId == null || 1 != stateId) {
			vState = false;
		}

		return vState;
	}

}
