/*
 * Models one contacts account (name and type plus display, sync and write metadata) and builds
 * ContactsContract selections that filter raw contacts by that account. Instances are filled
 * either from the platform's sync adapters and authenticators, through setReadOnlyAuthority and
 * setFullDataDescriptor, or from XML entries read by ContactAccountParserConfig. The placeholder
 * pair EMPTY_ACCOUNT_NAME/EMPTY_ACCOUNT_TYPE marks an account with no name or type: isEmpty
 * recognizes it, and buildAccountSelection turns it into IS NULL tests. The lookups
 * loadDefaultAccount, loadFirstValidAccount and getRawContactId need a Context, given by a
 * constructor or setContext, and the first two overwrite this object's name and type with the
 * account they pick.
 */
package com.minonia.vox.android.coreservicestransfer.tools.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;
import com.minonia.vox.android.coreservicestransfer.tools.database.TQuerySelection;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Context and icon are transient, so both come back null after deserialization and setContext must
 * be called again before any lookup.
 */
public class ContactAccount implements Serializable {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    private static final boolean debugLogging = CoreConfig.enabledByDefault && false;

    public enum AccountInPrefs {
        LOCAL_ACCOUNT,
        SINGLE_ACCOUNT,
        NATIVE_ACCOUNT,
        MULTI_ACCOUNT;
    }

    public String name;
    public String type;
    public String _manufacturer;
    public String _model;
    /**
     * Content authority of the matching contacts sync adapter, set by setReadOnlyAuthority, or
     * ContactsContract.AUTHORITY via setContactAuthority; null when neither has run.
     */
    public String authority;
    public CharSequence displayLabel;
    public transient Drawable icon = null;

    public boolean isDefault;
    /**
     * True when no contacts sync adapter for the type supports uploading; loadDefaultAccount and
     * loadFirstValidAccount skip such accounts.
     */
    public boolean readOnly;
    public boolean excluded;
    public boolean hidden;
    public long syncAccountId;

    public boolean isSim = false;

    protected transient Context mContext = null;
    protected boolean mbNameVisisble = true;

    protected static final long serialVersionUID = 6034044314589513430L;
    public static final int MODE_READONLY = 1;
    public static final int MODE_READWRITE = 2;
    public static final String EMPTY_ACCOUNT_NAME = "emptyaccountname";
    public static final String EMPTY_ACCOUNT_TYPE = "emptyaccounttype";
    /**
     * Orders placeholder accounts first, then default accounts, then Google accounts, then the
     * rest by type string. Example: {x, default}, {com.google}, {emptyaccounttype} sort as
     * placeholder, default x, Google. Two placeholders or two Google accounts in the same default
     * tier compare as 0, so names are never compared.
     */
    public static final Comparator<ContactAccount> sAccountComparator = new Comparator<ContactAccount>() {
        @Override
        public final int compare(final ContactAccount o1, final ContactAccount o2) {
            if (EMPTY_ACCOUNT_TYPE.equals(o1.type)) {
                return EMPTY_ACCOUNT_TYPE.equals(o2.type) ? 0 : -1;
            }

            if (EMPTY_ACCOUNT_TYPE.equals(o2.type)) {
                return 1;
            }

            if (o1.isDefault && !o2.isDefault) {
                return -1;
            }

            if (!o1.isDefault && o2.isDefault) {
                return 1;
            }

            if (GOOGLE_ACCOUNT_TYPE.equals(o1.type)) {
                return GOOGLE_ACCOUNT_TYPE.equals(o2.type) ? 0 : -1;
            }

            if (GOOGLE_ACCOUNT_TYPE.equals(o2.type)) {
                return 1;
            }

            // Reached only when neither side is a placeholder or Google and both have the same
            // isDefault value.
            return o1.type.compareTo(o2.type);
        }
    };

    public ContactAccount() {
        mContext = null;
        name = null;
        type = null;
        authority = null;
        displayLabel = null;
        icon = null;
        readOnly = false;
        excluded = false;
        hidden = false;
        syncAccountId = -1;
        isSim = false;
    }

    public ContactAccount(Context context) {
        mContext = context;
        name = null;
        type = null;
        authority = null;
        displayLabel = null;
        icon = null;
        readOnly = false;
        excluded = false;
        hidden = false;
        syncAccountId = -1;
        isSim = false;
    }

    /**
     * Unlike the other constructors, derives readOnly and authority from the installed sync
     * adapters for the type.
     */
    public ContactAccount (Context context, String name, String type) {
        mContext = context;
        this.name = name;
        this.type = type;
        this.authority = null;
        this.icon = null;
        this.displayLabel = null;
        this.excluded = false;
        this.hidden = false;
        this.syncAccountId = -1;
        this.isSim = false;
        setReadOnlyAuthority(this.type);
    }

    /**
     * Takes readOnly as given and leaves authority null, without querying sync adapters.
     */
    public ContactAccount (Context context, String name, String type, boolean readOnly) {
        mContext = context;
        this.name = name;
        this.type = type;
        this.icon = null;
        this.displayLabel = null;
        this.authority = null;
        this.readOnly = readOnly;
        this.excluded = false;
        this.hidden = false;
        this.syncAccountId = -1;
        this.isSim = false;
    }

    /**
     * Copies every field except _manufacturer, _model and the name-visibility flag, which keep
     * their defaults; the icon reference is shared, not duplicated.
     */
    public ContactAccount(ContactAccount ca) {
        mContext = ca.mContext;
        name = ca.name;
        type = ca.type;
        this.icon = ca.icon;
        this.displayLabel = ca.displayLabel;
        authority = ca.authority;
        this.readOnly = ca.readOnly;
        this.excluded = ca.excluded;
        this.hidden = ca.hidden;
        this.syncAccountId = ca.syncAccountId;
        this.isSim = ca.isSim;
        this.isDefault = ca.isDefault;
    }

    /**
     * Uses only name and type, matching equals, so accounts that differ only in flags or labels
     * count as equal in sets and maps.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        ContactAccount other = (ContactAccount)obj;
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        if (type == null) {
            if (other.type != null) {
                return false;
            }
        } else if (!type.equals(other.type)) {
            return false;
        }
        return true;
    }


    // Public methods

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Resets to the placeholder pair rather than to nulls, so isEmpty and buildAccountSelection
     * still read it as no account; isDefault and the name-visibility flag are left unchanged.
     */
    public void empty() {
        name = EMPTY_ACCOUNT_NAME;
        type = EMPTY_ACCOUNT_TYPE;
        icon = null;
        displayLabel = null;
        readOnly = false;
        excluded = false;
        hidden = false;
        authority = null;
        isSim = false;
        syncAccountId = -1;
    }

    public boolean isNameVisible() { return mbNameVisisble; }

    public void setNameVisible(boolean mbNameVisisble) { this.mbNameVisisble = mbNameVisisble; }

    public boolean isDefault() { return isDefault; }

    public boolean isSim() {
        return isSim;
    }
    public void setSim(boolean isSim) {
        this.isSim = isSim;
    }

    /**
     * Takes the first account from AccountTools.getContactAccountsArray whose type has an
     * uploading contacts sync adapter and copies only its name and type; if none qualifies, falls
     * back to empty().
     */
    public void loadDefaultAccount() {
        ContactAccount[] accounts = AccountTools.getContactAccountsArray(mContext);

        if (accounts.length > 0) {
            for (ContactAccount a : accounts) {
                // Runs on this object, so on a match readOnly and authority already describe the
                // chosen type.
                setReadOnlyAuthority(a.type);

                if (!readOnly) {
                    name = a.name;
                    type = a.type;
                    return;
                }
            }

        }

        empty();
    }

    public long loadFirstValidAccountAndUpdateContact(long rawContactId) {
        return loadFirstValidAccount(rawContactId);
    }

    /**
     * Matches raw contacts stored in this account; an empty or placeholder name or type becomes an
     * IS NULL test.
     */
    public TQuerySelection getQuerySelection() {
        return buildAccountSelection(name, type);
    }

    /**
     * Same account filter, further restricted to rows whose contact_id equals the given id.
     */
    public TQuerySelection getQuerySelection(long rawContactId) {
        return buildContactSelection(rawContactId, name, type);
    }

    /** If a valid contactId is passed, loads the first writable account to which the contact belongs
     * and returns the raw contact id found there; otherwise empties this account and returns -1.
     **/
    protected long loadFirstValidAccount(long rawContactId) {

        Cursor cursor = null;
        long contactId = -1;
        ContactAccount[] accounts = AccountTools.getContactAccountsArray(mContext);

        if (mContext == null) {
            throw new IllegalArgumentException("Don't call loadFirstValidAccount with a null context");
        }

        // Non-positive ids skip the search and go straight to empty() and -1.
        if (rawContactId > 0) {
            for (ContactAccount a : accounts) {
                if (!a.readOnly) {
                    // The id is matched against the contact_id column, so this finds a raw contact
                    // of that contact stored in this writable account.
                    TQuerySelection selection = buildContactSelection(rawContactId, a.name, a.type);
                    cursor = mContext.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                                                                 new String[] {ContactsContract.RawContacts._ID},
                                                                 selection.sql.toString(),
                                                                 selection.getArgsArray(),
                                                                 null);
                    if (cursor != null) {
                        // Only _ID is projected, so column 0 is the raw contact id; with no rows
                        // the value stays -1.
                        contactId = cursor.moveToFirst() ? cursor.getLong(0) : contactId;
                        cursor.close();
                    }

                    // Accounts are tried in the order AccountTools returns them; the first one
                    // with a matching row wins and its name, type and readOnly are copied here.
                    if (contactId != -1) {
                        name = a.name;
                        type = a.type;
                        readOnly = a.readOnly;
                        return contactId;
                    }
                }
            }
        }

        empty();
        return -1;
    }


    /**
     * True when both fields are null or empty, or both are the placeholders; a mix such as a null
     * name with a real type counts as non-empty.
     */
    public boolean isEmpty() {
        return (TextUtils.isEmpty(type) && TextUtils.isEmpty(name)) || (EMPTY_ACCOUNT_TYPE.equals(type) && EMPTY_ACCOUNT_NAME.equals(name));
    }

    /**
     * The id is appended as a literal number, while the account part comes from
     * buildAccountSelection after " AND ".
     */
    private TQuerySelection buildContactSelection(long contactId, String accountName, String accountType) {

        TQuerySelection selection = new TQuerySelection();
        selection.sql.append(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
        selection.sql.append("=");
        selection.sql.append(contactId);
        selection.sql.append(" AND ");
        selection.append(buildAccountSelection(accountName, accountType));
        return selection;
    }

    /** Builds the selection to filter contacts by account*/
    private static TQuerySelection buildAccountSelection(String accountName, String accountType) {

        TQuerySelection selection = new TQuerySelection();
        selection.sql.append(ContactsContract.RawContacts.ACCOUNT_NAME);

        // Null, empty or placeholder values (matched case-insensitively) become IS NULL, matching
        // rows stored without an account; other values become a bound ? argument. Example: (null,
        // com.google) gives account_name IS NULL AND account_type=? with args [com.google].
        if (TextUtils.isEmpty(accountName) || accountName.equalsIgnoreCase(EMPTY_ACCOUNT_NAME)) {
            selection.sql.append(" IS NULL");
        } else {
            selection.sql.append("=?");
            selection.args.add(accountName);
        }

        selection.sql.append(" AND ");
        selection.sql.append(ContactsContract.RawContacts.ACCOUNT_TYPE);

        if (TextUtils.isEmpty(accountType) || accountType.equalsIgnoreCase(EMPTY_ACCOUNT_TYPE)) {
            selection.sql.append(" IS NULL");
        } else {
            selection.sql.append("=?");
            selection.args.add(accountType);
        }

        return selection;
    }

    /**
     * Fills displayLabel and icon from the authenticator registered for this type, but only when
     * the label is empty and the icon is null; otherwise it returns early. If no authenticator
     * matches the type, both stay as they were.
     */
    public void setFullDataDescriptor() {
        if (mContext == null) {
            Log.w(CoreConfig.logTag, "ContactAccount - setFullDataDescriptor: no context.");
            return;
        }
        if (TextUtils.isEmpty(displayLabel)) {
            if (icon != null) {
                return;
            }
        } else {
            return;
        }

        AccountManager aManager = AccountManager.get(mContext);
        AuthenticatorDescription[] types = aManager.getAuthenticatorTypes();
        for (AuthenticatorDescription type_desc : types) {
            if (type_desc.type.equals(type)) {
                String packageName = type_desc.packageName;
                PackageManager pm = mContext.getPackageManager();

                if (type_desc.labelId != 0) { // LabelID might be 0
                    // A failed label lookup gives "" rather than null, and the icon falls back to
                    // the platform default app icon, so after a match the icon is set and later
                    // calls return early.
                    displayLabel = pm.getText(packageName, type_desc.labelId, null);
                    if (displayLabel == null) {
                        if (CoreConfig.enabledByDefault) {
                            Log.d(CoreConfig.logTag, "ContactAccount - setFullDataDescriptor: LabelID provided, but label not found");
                        }
                        displayLabel = "";
                    }
                } else {
                    displayLabel = "";
                }

                if (type_desc.iconId != 0) { // IconID might be 0
                    icon = pm.getDrawable(packageName, type_desc.iconId, null);
                    if (icon == null) {
                        if(debugLogging) {
                            Log.d(CoreConfig.logTag, "ContactAccount - setFullDataDescriptor: IconID provided, but drawable not found");
                        }
                        icon = mContext.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
                    }
                } else {
                    icon = mContext.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
                }
                return;
            }
        }
    }

    /**
     * Returns without any call when name or type is null or empty; only automatic sync for the
     * contacts authority is changed.
     */
    public void enableAutoSync(boolean enable) {

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(type)) {
            return;
        }

        Account androidAccount = new Account(name, type);

        ContentResolver.setSyncAutomatically(androidAccount, ContactsContract.AUTHORITY, enable);
    }

    /**
     * Also false when the device-wide master sync switch is off, even if the per-account flag is
     * set.
     */
    public boolean autoSyncEnabled() {

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(type)) {
            return false;
        }

        if (!ContentResolver.getMasterSyncAutomatically()) {
            return false;
        }

        Account androidAccount = new Account(name, type);

        return (ContentResolver.getSyncAutomatically(androidAccount, ContactsContract.AUTHORITY));
    }

    /**
     * 1 marks the account syncable for contacts, 0 not syncable; there is no empty check here, and
     * android.accounts.Account throws IllegalArgumentException for an empty name or type.
     */
    public void enableSyncable(boolean enable) {
        Account androidAccount = new Account(name, type);
        if (enable) {
            ContentResolver.setIsSyncable(androidAccount, ContactsContract.AUTHORITY, 1);
        } else {
            ContentResolver.setIsSyncable(androidAccount, ContactsContract.AUTHORITY, 0);
        }
    }

    /**
     * Starts from readOnly=true and takes the first sync adapter whose authority equals
     * ContactsContract.AUTHORITY (ignoring case) and whose account type equals the given type;
     * that match sets authority and makes the account writable only if the adapter supports
     * uploading. With no match, readOnly stays true and authority keeps its previous value.
     */
    public void setReadOnlyAuthority(String type) {
        this.readOnly = true;

        SyncAdapterType[] adapters = ContentResolver.getSyncAdapterTypes();

        for (SyncAdapterType adapter : adapters) {
            if ((ContactsContract.AUTHORITY.equalsIgnoreCase(adapter.authority)) && (adapter.accountType.equals(type))) {
                this.authority = adapter.authority;
                this.readOnly = !adapter.supportsUploading();
                if (debugLogging) {
                    Log.d(CoreConfig.logTag, "ContactAccount - setReadOnlyAuthority: type=" + type + ", auth=" + authority + ", readonly="+ readOnly);
                }
                return;
            }
        }
        if (debugLogging)
            Log.d(CoreConfig.logTag, "ContactAccount - setReadOnlyAuthority: sync adapter not found for type=" + type +", set readonly=" + readOnly);
    }

    /**
     * Sets the authority directly without querying sync adapters, so readOnly is left as it was.
     */
    public void setContactAuthority() {
        this.authority = ContactsContract.AUTHORITY;
    }

    /**
     * Returns -1 without querying when the id is non-positive or there is no context. An empty
     * account first tries loadFirstValidAccount, which may adopt a writable account; if that finds
     * nothing, any raw contact with that contact_id is accepted. A non-empty account queries only
     * its own rows.
     */
    public long getRawContactId(long contactId) {

        long rawContactId = -1;
        TQuerySelection selection = new TQuerySelection();
        if (contactId <= 0 || mContext == null) {
            return -1;
        }
        if (isEmpty()) {
            if (debugLogging) {
                Log.d(CoreConfig.logTag, "ContactAccount - setRawContactId loadFirstValidAccountAndUpdateContact for ContactId " + contactId);
            }
            rawContactId = loadFirstValidAccountAndUpdateContact(contactId);
            // When an account was found, the selection stays blank, but the query below is skipped
            // because rawContactId is already set.
            if (rawContactId == -1) { // Add default selection for the above query
                selection.sql.append(ContactsContract.RawContacts.CONTACT_ID);
                selection.sql.append("=");
                selection.sql.append(contactId);
            }
        } else {
            if (debugLogging) {
                Log.d(CoreConfig.logTag, "ContactAccount - setRawContactId Use Default account for ContactId " + contactId + " account name " + name + " type " + type);
            }
            // Add selection for account name and type
            selection.append(getQuerySelection(contactId));
        }

        if (rawContactId == -1) { // Not found yet - returns the first raw contact id matching the selection.
            if (debugLogging) {
                Log.d(CoreConfig.logTag, "ContactAccount - setRawContactId Use default selection for ContactId " + contactId + " selection " + selection.sql.toString());
            }
            Cursor cursor = mContext.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                                        new String[] {ContactsContract.RawContacts._ID},
                                        selection.sql.toString(), selection.getArgsArray(),
                                        null);

            if (cursor != null) {
                // Column 0 is _ID; with no rows, -1 is returned.
                rawContactId = cursor.moveToFirst() ? cursor.getLong(0) : rawContactId;
                cursor.close();
            }
        }

        return rawContactId;
    }
    
    public void setName(String value) {
    	name = value;
    }

    public String getName() {
    	return name;
    }
    
    public void setType(String value) {
    	type = value;
    }

    public String getType() {
    	return type;
    }
    
    /**
     * Gives name/type, such as a@x/com.google; unset fields print as "null".
     */
    @Override
    public String toString() {
        return getName() + "/" + getType();
    }
}
