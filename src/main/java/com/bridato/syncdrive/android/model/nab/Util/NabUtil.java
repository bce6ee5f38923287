package com.bridato.syncdrive.android.model.nab.Util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torsavio.android.dsp.log.LogImpl;
import com.torsavio.android.sync.provider.ContactsCloud;
import com.torsavio.android.sync.provider.Dataclasses;
import com.torsavio.android.sync.provider.Settings.SettingsTable;
import com.torsavio.android.sync.utils.ContentProviderUtils;
import com.torsavio.android.wsgModel.contactsCommonObjects.Contact;
import com.torsavio.android.wsgModel.contactsCommonObjects.Telephone;
import com.torsavio.android.wsgModel.contactsCommonObjects.TelephoneTypeEnum;
import com.minonia.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Helpers of the contacts (NAB) screens around the settings provider, the cloud contacts provider
 * and the "nab_prefs" preferences: provisioning state, phone numbers (MDN), the buddy profile, the
 * Google endpoint and the rollback snapshot results that the history screens share.
 */
@Singleton
public class NabUtil {

    static final String TAG = "NabUtil";
    public static final String NAB_PREFS = "nab_prefs";
    public static final String PROVISIONED_MDN = "provisioned_mdn";
    public static final String BUDDY_SYNC_STATUS = "buddy.sync.status";
    public static final String BUDDY_PROFILE_MDN_VALIDATED = "buddy.profile.mdn.validated";
    public static final String GOOGLE_STATE = "google.state";
    public static final String GOOGLE_CONTACTS_SYNC = "google.contacts.sync";
    public static final String ADAPTER_TYPE_FOR_SEARCH = "adapter_type";
    static final String NAME_MIMETYPE = "vnd.vcast.cursor.item/name";
    static final String PHONE_MIMETYPE = "vnd.vcast.cursor.item/phone_v2";
    static final String BA_CLIENT_PACKAGE = "com.minonia.android.baclient";

    private final Context context;
    private final Log log;
    private HashMap<Integer, List> snapshotMap;
    private ArrayList<ArrayList<String>> contactChanges = new ArrayList<ArrayList<String>>();

    @Inject
    public NabUtil(Context context, Log log) {
        this.context = context;
        this.log = log;
    }

    public SharedPreferences getNabPreferences() {
        return context.getSharedPreferences(NAB_PREFS, Context.MODE_PRIVATE);
    }

    private ContentResolver resolver() {
        return context.getContentResolver();
    }

    public boolean isStateProvisioned() {
        return ContentProviderUtils.isCloudAppProvisioned(context);
    }

    // ---- phone numbers

    /** The phone's own number, or null when the SIM does not tell it. */
    public String getDeviceMdn() {
        String mdn = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            mdn = tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            log.w(TAG, "no permission to read the phone number");
        }
        return TextUtils.isEmpty(mdn) ? null : formatMDN(mdn);
    }

    public String getProvisionedMdnFromPreferences() {
        return getNabPreferences().getString(PROVISIONED_MDN, null);
    }

    /** The number the account was provisioned with: the settings' device number, else the stored one. */
    public String getProvisionedMDN() {
        String mdn = SettingsTable.getStringSetting(resolver(), "device.phone.number");
        return TextUtils.isEmpty(mdn) ? getProvisionedMdnFromPreferences() : mdn;
    }

    public String getLoginMdn() {
        SharedPreferences prefs = context.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
        // the number typed at the MDN login, else the one the user signed in with, else the SIM's
        String mdn = prefs.getString("manual_mdn", prefs.getString("loginUsername", null));
        return TextUtils.isEmpty(mdn) ? getDeviceMdn() : formatMDN(mdn);
    }

    public String getAccountLevelMdn() {
        String mdn = getProvisionedMDN();
        return mdn == null ? null : formatMDN(mdn);
    }

    /** True when the provisioned number and the SIM's number both exist and differ. */
    public boolean isMDNChangeDetected() {
        String provisioned = getProvisionedMDN();
        String device = getDeviceMdn();
        return !TextUtils.isEmpty(provisioned) && !TextUtils.isEmpty(device)
                && !formatMDN(provisioned).equals(formatMDN(device));
    }

    /** On a tablet the number is typed in: true when it differs from the provisioned one. */
    public boolean checkTabletLinkedMdnChange(String mdn) {
        String provisioned = getProvisionedMDN();
        return !TextUtils.isEmpty(provisioned) && !formatMDN(provisioned).equals(formatMDN(mdn));
    }

    /** Digits only, without a leading country code 1 of an 11-digit number. */
    public String formatMDN(String mdn) {
        if (mdn == null) {
            return null;
        }
        String digits = mdn.replaceAll("[^0-9]", "");
        if (digits.length() == 11 && digits.startsWith("1")) {
            digits = digits.substring(1);
        }
        return digits;
    }

    /** A number as people read it, e.g. (555) 123-4567 for ten digits. */
    public String getDisplayMdn(String mdn) {
        String digits = formatMDN(mdn);
        if (digits == null) {
            return "";
        }
        if (digits.length() == 10) {
            return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
        }
        return digits;
    }

    public boolean isValidMdn(String mdn) {
        String digits = formatMDN(mdn);
        return digits != null && digits.length() == 10 && PhoneNumberUtils.isGlobalPhoneNumber(digits);
    }

    // ---- buddy profile

    public boolean isBuddySyncStatusOn() {
        Integer value = SettingsTable.getIntSetting(resolver(), BUDDY_SYNC_STATUS);
        return value != null && value == 1;
    }

    public void updateBuddySyncStatus(boolean on) {
        ContentProviderUtils.createOrUpdateSetting(resolver(), BUDDY_SYNC_STATUS, on ? 1 : 0);
    }

    public boolean isBuddyProfileMdnValidated() {
        Integer value = SettingsTable.getIntSetting(resolver(), BUDDY_PROFILE_MDN_VALIDATED);
        return value != null && value == 1;
    }

    public void updateBuddyProfileMdnSettings(int validated) {
        ContentProviderUtils.createOrUpdateSetting(resolver(), BUDDY_PROFILE_MDN_VALIDATED, validated);
    }

    /** The profile contacts that hold local edits not yet uploaded. */
    public Cursor getProfileDataExistWithDirtyFlag() {
        return resolver().query(ContactsCloud.Contacts.CONTENT_URI, null, "profile=? AND dirty=?",
                new String[] {"1", "1"}, null);
    }

    public boolean isUserProfileExist() {
        return getProfileContactId() > 0;
    }

    /** The id of the profile contact, or 0 when there is none. */
    public int getProfileContactId() {
        Cursor cursor = resolver().query(ContactsCloud.Contacts.CONTENT_URI, new String[] {"_id"}, "profile=?",
                new String[] {"1"}, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** The profile contact's mobile number from its data rows, or null. */
    public String getBuddyProfileMobileNumber(int contactId) {
        Contact contact = getProfileContactFromDb(contactId);
        if (contact == null || contact.getTelephones() == null || contact.getTelephones().isEmpty()) {
            return null;
        }
        for (Telephone telephone : contact.getTelephones()) {
            if (TelephoneTypeEnum.MOBILE.toString().equals(telephone.getType())) {
                return telephone.getNumber();
            }
        }
        return null;
    }

    public Contact getProfileContactFromDb(int contactId) {
        Cursor cursor = resolver().query(ContactsCloud.Contacts.CONTENT_URI, null, "_id=?",
                new String[] {String.valueOf(contactId)}, null);
        return getProfileContactFromDb(cursor);
    }

    /** Builds the profile Contact (names and mobile number) of the first contact row of the cursor. */
    public Contact getProfileContactFromDb(Cursor contactCursor) {
        if (contactCursor == null) {
            return null;
        }
        int contactId;
        try {
            if (!contactCursor.moveToFirst()) {
                return null;
            }
            contactId = contactCursor.getInt(contactCursor.getColumnIndex("_id"));
        } finally {
            contactCursor.close();
        }
        Contact user = Contact.create(LogImpl.getInstance());
        user.setProfile(true);
        List<Telephone> telephones = new ArrayList<Telephone>();
        Cursor data = resolver().query(ContactsCloud.Data.CONTENT_URI, null, "contact_id=?",
                new String[] {String.valueOf(contactId)}, null);
        if (data != null) {
            try {
                while (data.moveToNext()) {
                    String mimeType = data.getString(data.getColumnIndex("mimetype"));
                    if (NAME_MIMETYPE.equals(mimeType)) {
                        user.setFirstName(data.getString(data.getColumnIndex("data2")));
                        user.setLastName(data.getString(data.getColumnIndex("data3")));
                    } else if (PHONE_MIMETYPE.equals(mimeType)) {
                        Telephone telephone = new Telephone();
                        telephone.setNumber(data.getString(data.getColumnIndex("data1")));
                        if (data.getInt(data.getColumnIndex("data2")) == 2) {
                            telephone.setType(TelephoneTypeEnum.MOBILE.toString());
                        }
                        telephones.add(telephone);
                    }
                }
            } finally {
                data.close();
            }
        }
        user.setTelephones(telephones);
        return user;
    }

    // ---- Google endpoint

    public boolean isGoogleEndPointProvisioned() {
        Integer value = SettingsTable.getIntSetting(resolver(), GOOGLE_STATE);
        return value != null && value == 1;
    }

    public void updateGoolgeEnpointSettings(int state) {
        ContentProviderUtils.createOrUpdateSetting(resolver(), GOOGLE_STATE, state);
    }

    public boolean isGoogleContactEnabled() {
        Integer value = SettingsTable.getIntSetting(resolver(), GOOGLE_CONTACTS_SYNC);
        return value != null && value == 1;
    }

    /** 1 when Google contacts are synced, else 0. */
    public int getGoogleSyncStatusFromDatabase() {
        return isGoogleContactEnabled() ? 1 : 0;
    }

    /** 1 when contacts sync is switched on in the settings, else 0. */
    public int getContactsSyncStatsFromDatabase() {
        Integer value = SettingsTable.getIntSetting(resolver(), "contacts.sync");
        return value != null && value == 1 ? 1 : 0;
    }

    public List<String> getGoogleAccount() {
        List<String> names = new ArrayList<String>();
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            names.add(account.name);
        }
        return names;
    }

    /** Drops the statistics rows of a removed account. */
    public void deleteDataStatistics(String accountName) {
        resolver().delete(Dataclasses.DataclassStatistics.CONTENT_URI, Dataclasses.DataclassStatistics.ACCOUNT_NAME
                + "=?", new String[] {accountName});
    }

    /** Tells the screens that a data class has finished syncing. */
    public void syncCompleted(String dataClass) {
        Intent intent = new Intent(context.getPackageName() + ".SYNC_COMPLETED");
        intent.setPackage(context.getPackageName());
        intent.putExtra("dataclass", dataClass);
        context.sendBroadcast(intent);
    }

    public boolean checkPackagesIfBaClientInstalled() {
        try {
            context.getPackageManager().getPackageInfo(BA_CLIENT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setAdapterTypeForSearch(String adapterType) {
        getNabPreferences().edit().putString(ADAPTER_TYPE_FOR_SEARCH, adapterType).apply();
    }

    // ---- rollback snapshots

    public HashMap<Integer, List> getSnapshotmap() {
        return snapshotMap;
    }

    public void setSnapshotmap(HashMap<Integer, List> snapshotMap) {
        this.snapshotMap = snapshotMap;
    }

    public void clearSnapshotmap() {
        if (snapshotMap != null) {
            snapshotMap.clear();
        }
    }

    public ArrayList<ArrayList<String>> getContactChanges() {
        return contactChanges;
    }

    public void setContactChanges(ArrayList<ArrayList<String>> contactChanges) {
        this.contactChanges = contactChanges == null ? new ArrayList<ArrayList<String>>() : contactChanges;
    }

    /** The date of a number of days ago, e.g. "Mar 4, 2014". */
    public String getDate(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -daysAgo);
        return new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(calendar.getTime());
    }

    /** A stored rollback date (milliseconds) in the same form, or "" when there is none. */
    public String formattedDate(String millis) {
        if (TextUtils.isEmpty(millis)) {
            return "";
        }
        try {
            return new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(new Date(Long.parseLong(millis)));
        } catch (NumberFormatException e) {
            return millis;
        }
    }
}
