package com.bridato.syncdrive.android.ui.nab.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Patterns;

import com.torsavio.android.sync.provider.Settings.SettingsTable;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Helpers of the address-book screens: the NAB preferences ("ch_prefs"), the app's sync account,
 * the device's e-mail addresses and the alert dialogs these screens show.
 */
@Singleton
public class NabUiUtils {

    private static final String TAG = "NabUiUtils";

    /** An e-mail address found on the device, with the account type it came from. */
    public static class EmailAddress {
        public String email;
        public String type;
        /** Whether this address is the one the account already uses. */
        public boolean selected;

        public EmailAddress(String email, String type) {
            this.email = email;
            this.type = type;
        }

        @Override
        public String toString() {
            return email;
        }
    }

    private final Context mContext;
    private final Log mLog;
    private Dialog contactSizeDialog;

    @Inject
    public NabUiUtils(Context context, Log log) {
        mContext = context;
        mLog = log;
    }

    public SharedPreferences getNabPreferences() {
        return mContext.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
    }

    /** True once the user logged out ("logout" in ch_prefs, as the sync service reads it). */
    public boolean hasTheUserBeenLoggedOut() {
        return getNabPreferences().getBoolean("logout", false);
    }

    /** The account status that the last account summary reported (4546, 4548), 0 if none. */
    public int getDvAccountStatusCode(Context context) {
        return context.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE).getInt("dvAccountStatusCode", 0);
    }

    private Account[] getCloudAccounts() {
        return AccountManager.get(mContext).getAccountsByType(mContext.getString(R.string.account_type));
    }

    public boolean isCloudAccountCreated() {
        return getCloudAccounts().length > 0;
    }

    /** Adds the app's sync account, named after the logged-in number, if there is none. */
    public void addAccount() {
        if (isCloudAccountCreated()) {
            return;
        }
        String name = getNabPreferences().getString("loginUsername", null);
        if (TextUtils.isEmpty(name)) {
            name = mContext.getString(R.string.app_name);
        }
        Account account = new Account(name, mContext.getString(R.string.account_type));
        boolean added = AccountManager.get(mContext).addAccountExplicitly(account, null, new Bundle());
        mLog.d(TAG, "addAccount %s: %b", name, added);
    }

    public void removeCloudAccount() {
        for (Account account : getCloudAccounts()) {
            AccountManager.get(mContext).removeAccountExplicitly(account);
        }
    }

    /** Switches the contacts sync of the app's account on or off and stores the switch. */
    public void enableSyncInSettings(boolean enable) {
        ContentValues value = new ContentValues();
        value.put("name", "sync.enabled");
        value.put("value", enable ? 1 : 0);
        SettingsTable.updateSettingByName(mContext.getContentResolver(), "sync.enabled", value);
        for (Account account : getCloudAccounts()) {
            ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, enable);
        }
    }

    public boolean isValidEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** The e-mail addresses of the device's accounts, each once. */
    public List<EmailAddress> getEmailAddressAssociatedwithDevice() {
        List<EmailAddress> list = new ArrayList<EmailAddress>();
        List<String> seen = new ArrayList<String>();
        for (Account account : AccountManager.get(mContext).getAccounts()) {
            if (isValidEmailValid(account.name) && !seen.contains(account.name.toLowerCase())) {
                seen.add(account.name.toLowerCase());
                list.add(new EmailAddress(account.name, account.type));
            }
        }
        return list;
    }

    /** The e-mail address that the network has given the device, stored as "ril.email.address". */
    public List<EmailAddress> getRILEmailAddress() {
        List<EmailAddress> list = new ArrayList<EmailAddress>();
        String email = SettingsTable.getStringSetting(mContext.getContentResolver(), "ril.email.address");
        if (isValidEmailValid(email)) {
            list.add(new EmailAddress(email, "ril"));
        }
        return list;
    }

    public List<String> getListOfEmailAddress(List<EmailAddress> addresses) {
        List<String> list = new ArrayList<String>(addresses.size());
        for (EmailAddress address : addresses) {
            list.add(address.email);
        }
        return list;
    }

    /** The values of a SQL IN (...) list, each quoted: ["a", "b"] gives 'a','b'. */
    public String getSelectionArgs(List<String> values) {
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(android.database.DatabaseUtils.sqlEscapeString(value));
        }
        return builder.toString();
    }

    /** The id of the device contact with this given and family name, or null. */
    public String getContactID(String firstName, String lastName) {
        Cursor cursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] {ContactsContract.Data.CONTACT_ID},
                ContactsContract.Data.MIMETYPE + "=? AND "
                        + ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME + "=? AND "
                        + ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME + "=?",
                new String[] {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, firstName, lastName},
                null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Shows an alert with up to two buttons; a null text leaves that button out. */
    public CustomAlertDialog showAlertDialog(Activity activity, DialogDetails.MessageType messageType, String title,
            String message, String positiveText, DialogInterface.OnClickListener positiveListener,
            String negativeText, DialogInterface.OnClickListener negativeListener) {
        CustomAlertDialog dialog = new CustomAlertDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        if (positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
        }
        if (negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
        }
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /** The favorites alert: shows the given dialog again, or builds it the first time. */
    public CustomAlertDialog showAlertDialog(Activity activity, CustomAlertDialog dialog) {
        if (dialog == null) {
            dialog = new CustomAlertDialog(activity);
            dialog.setTitle(activity.getString(R.string.favorites_alert_title));
            dialog.setMessage(activity.getString(R.string.favorites_alert_message));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            d.dismiss();
                        }
                    });
        }
        if (!dialog.isShowing() && !activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /** Tells that the DV account is disabled, with the days left when the summary gave them. */
    public void showDvAccountDisableDialog(Activity activity) {
        String days = getNabPreferences().getString("daystoreactivatedv", null);
        String message = days != null ? activity.getString(R.string.dv_account_disabled_days, days)
                : activity.getString(R.string.dv_account_disabled);
        showAlertDialog(activity, DialogDetails.MessageType.INFORMATION, activity.getString(R.string.dv_account_disabled_title),
                message, null, null, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    public Dialog getContactSizeDialog() {
        return contactSizeDialog;
    }

    /** Warns that a change of the backup selection changes what the cloud keeps. */
    public void showEnsureChangeBackup13_4(Activity activity, AuthenticationStorage authenticationStorage) {
        contactSizeDialog = showAlertDialog(activity, DialogDetails.MessageType.INFORMATION,
                activity.getString(R.string.change_backup_title), activity.getString(R.string.change_backup_message),
                null, null, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }
}
