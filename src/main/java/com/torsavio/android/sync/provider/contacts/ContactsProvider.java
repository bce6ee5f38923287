/*
 * Implements a content provider over a local SQLite contacts store, routing each request URI
 * through a static UriMatcher to one of the tables cloudcontacts, data, groups, group_membership
 * or accounts. Writes are handled in the overridden insertInTransaction, updateInTransaction and
 * deleteInTransaction, while query builds its own SQLiteQueryBuilder against the readable
 * database. Data rows are not written directly: their mimetype string is swapped for a mimetype_id
 * and the row goes to a per-mimetype handler, which is created on first use and cached. A written
 * URI gets a change notification only when rows changed and the current transaction is not a
 * batch.
 */
package com.torsavio.android.sync.provider.contacts;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteTransactionListener;
import android.net.Uri;
import android.text.TextUtils;

import com.torsavio.android.sync.databasehelpers.ContactsDatabaseHelper;
import com.torsavio.android.sync.provider.ContactsCloud;
import com.torsavio.android.sync.provider.contacts.dataRowHandlers.AbstractDataRowHandler;
import com.torsavio.android.sync.provider.contacts.dataRowHandlers.DataRowHandlerForCustomMimetype;
import com.torsavio.android.sync.provider.contacts.dataRowHandlers.DataRowHandlerForEmail;
import com.torsavio.android.sync.provider.contacts.dataRowHandlers.DataRowHandlerForIm;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Content provider whose database work goes through ContactsDatabaseHelper and whose per-thread
 * transaction state is exposed to the base class through getTransactionHolder.
 */
@TargetApi(5)
public class ContactsProvider extends AbstractContactsContentProvider implements SQLiteTransactionListener {
    private final static String LOG_TAG = ContactsProvider.class.getSimpleName();
    /**
     * Maps a mimetype string to the handler that writes data rows of that type; filled in
     * initialize and grown lazily by getDataRowHandler.
     */
    private HashMap<String, AbstractDataRowHandler> mDataRowHandlers;
    public final static int PRAGMA_FLAG = 4000;
    /**
     * Match codes returned by sUriMatcher; each switch below keys on these, so a code with a route
     * but no case in a switch reaches that switch's default branch.
     */
    private static final int CONTACTS = 1000; // Contacts table
    private static final int CONTACTS_ID = 1001; // Contacts record
    private static final int CONTACTS_LOOKUP = 1002;
    private static final int CONTACTS_LOOKUP_ID = 1003;
    private static final int CONTACTS_ID_DATA = 1004;
    private static final int CONTACTS_FILTER = 1005;
    private static final int CONTACTS_GROUP = 1008;
    private static final int CONTACTS_UPDATE = 2001;
    private static final int CONTACTS_BATCH = 2000;
    private static final int DATA = 3000; // Data table
    private static final int DATA_ID = 3001; // Data record
    private static final int PHONES = 3002;
    private static final int PHONES_ID = 3003;
    private static final int PHONES_FILTER = 3004;
    private static final int EMAILS = 3005;
    private static final int EMAILS_ID = 3006;
    private static final int EMAILS_LOOKUP = 3007;
    private static final int EMAILS_FILTER = 3008;
    private static final int GROUPS = 5000; // Groups table
    private static final int GROUP_MEMBERSHIP = 5001; // Group membership table
    private static final int GROUP_MEMBERSHIP_DATA = 5002; // Group membership table joined with groups
    private static final int GROUPS_FILTER = 5003;
    private static final int ACCOUNTS = 6000;
    private static final int RESET_SEQUENCES = 7000;
    private static final int CONTACTS_LOOKUP_DATA = 1017;
    private static final int CONTACTS_LOOKUP_ID_DATA = 1018;
    private static final int CONTACTS_ID_PHOTO = 1009;
    private static final int CONTACTS_ID_ENTITIES = 1019; 

    /**
     * Routes are registered in the static block; "#" matches a numeric segment and "*" any text
     * segment, so contacts/42 gives CONTACTS_ID while contacts/lookup/abc gives CONTACTS_LOOKUP.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH); 
    /**
     * Per-thread transaction holder handed to the base class; each thread sees only the
     * transaction it began.
     */
    private final ThreadLocal<ContactsTransaction> mTransactionHolder = new ThreadLocal<ContactsTransaction>();
    /**
     * Query parameter name read by the contacts filter; when its value parses as true, an extra
     * account_name condition is put in front of the search.
     */
    static final String SEARCH_REQ_FROM_SHARE = "SEARCH_REQ_FROM_SHARE";
    /**
     * One TransactionContext instance for the provider, passed to every data row handler insert
     * regardless of the calling thread.
     */
    private TransactionContext transactionContext = new TransactionContext();

    static {
        sUriMatcher.addURI("com.minonia.contactsprovider", "contacts", CONTACTS);
        sUriMatcher.addURI("com.minonia.contactsprovider", "contacts/#", CONTACTS_ID);
        sUriMatcher.addURI("com.minonia.contactsprovider", "contacts/#/data", CONTACTS_ID_DATA);
        sUriMatcher.addURI("com.minonia.contactsprovider", "contacts/#/entities", CONTACTS_ID_ENTITIES);
        sUriMatcher.addURI("com.minonia.contactsprovider", "contacts/#/photo", CONTACTS_ID_PHOTO);
        sUriMatcher.addURI("com.minonia.contactsprovider", "contacts/filter", CONTACTS_FILTER);
        // Both the bare filter path and the path with a trailing search term map to the same code;
        // the query code takes the term from the last encoded path segment.
        sUriMatcher.addURI("com.minonia.contactsprovider", "contacts/filter/*", CONTACTS_FILTER);
        sUriMatcher.addURI("com.minonia.contactsprovider", "contacts/lookup/*", CONTACTS_LOOKUP);
        sUriMatcher.addURI("com.minonia.contactsprovider", "contacts/lookup/*/data", CONTACTS_LOOKUP_DATA);
        sUriMatcher.addURI("com.minonia.contactsprovider", "contacts/lookup/*/#", CONTACTS_LOOKUP_ID);
        sUriMatcher.addURI("com.minonia.contactsprovider", "contacts/lookup/*/#/data", CONTACTS_LOOKUP_ID_DATA);
        sUriMatcher.addURI("com.minonia.contactsprovider", "contacts/group/*", CONTACTS_GROUP);
        sUriMatcher.addURI("com.minonia.contactsprovider", "contacts/batch/", CONTACTS_BATCH);
        sUriMatcher.addURI("com.minonia.contactsprovider", "data", DATA);
        sUriMatcher.addURI("com.minonia.contactsprovider", "data/#", DATA_ID);
        sUriMatcher.addURI("com.minonia.contactsprovider", "data/phones", PHONES);  
        sUriMatcher.addURI("com.minonia.contactsprovider", "data/phones/#", PHONES_ID); 
        sUriMatcher.addURI("com.minonia.contactsprovider", "data/phones/filter", PHONES_FILTER);
        sUriMatcher.addURI("com.minonia.contactsprovider", "data/phones/filter/*", PHONES_FILTER);
        sUriMatcher.addURI("com.minonia.contactsprovider", "data/emails", EMAILS);
        sUriMatcher.addURI("com.minonia.contactsprovider", "data/emails/#", EMAILS_ID);
        sUriMatcher.addURI("com.minonia.contactsprovider", "data/emails/lookup", EMAILS_LOOKUP);
        sUriMatcher.addURI("com.minonia.contactsprovider", "data/emails/lookup/*", EMAILS_LOOKUP);
        sUriMatcher.addURI("com.minonia.contactsprovider", "data/emails/filter", EMAILS_FILTER);
        sUriMatcher.addURI("com.minonia.contactsprovider", "data/emails/filter/*", EMAILS_FILTER);
        sUriMatcher.addURI("com.minonia.contactsprovider", "groups", GROUPS);
        sUriMatcher.addURI("com.minonia.contactsprovider", "group_membership", GROUP_MEMBERSHIP);  
        sUriMatcher.addURI("com.minonia.contactsprovider", "group_membership/lookup", GROUP_MEMBERSHIP_DATA);
        sUriMatcher.addURI("com.minonia.contactsprovider", "groups/filter", GROUPS_FILTER);
        sUriMatcher.addURI("com.minonia.contactsprovider", "groups/filter/*", GROUPS_FILTER);
        sUriMatcher.addURI("com.minonia.contactsprovider", "accounts", ACCOUNTS);
        sUriMatcher.addURI("com.minonia.contactsprovider", "reset_sequences", RESET_SEQUENCES);
    }

    private ContactsDatabaseHelper mContactsHelper;
    /**
     * Set only in initialize, so it holds the transaction context only on the thread that ran
     * onCreate.
     */
    private final ThreadLocal<TransactionContext> mTransactionContextlocal = new ThreadLocal<TransactionContext>();

    /**
     * SQLiteTransactionListener callbacks; beginning, committing or rolling back a transaction
     * does no extra work here.
     */
    public void onBegin() {

    }

    public void onCommit() {

    }

    public void onRollback() {

    }

    /**
     * Registers the two built-in handlers, one for the email mimetype and one for the IM mimetype;
     * every other mimetype falls to getDataRowHandler, which builds a custom-mimetype handler on
     * demand.
     */
    private void initDataRowHandlers(Map<String, AbstractDataRowHandler> handlers,
        ContactsDatabaseHelper databaseHelper) {
        Context context = getContext();
        handlers.put("vnd.vcast.cursor.item/email_v2",
                     new DataRowHandlerForEmail(context, databaseHelper));

        handlers.put("vnd.vcast.cursor.item/im",
                     new DataRowHandlerForIm(context, databaseHelper));
    }

    /**
     * Reports whether the provider started: a RuntimeException thrown during initialize is logged
     * and turned into a false return instead of propagating.
     */
    @Override
    public boolean onCreate() {
        super.onCreate();
        boolean init = false;
        try {
            init = initialize();
        }
        catch (RuntimeException rex) {
            mLog.logException(LOG_TAG, "Cannot start provider", rex);
        }
        return init;
    }
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Uri resultUri = null;
        resultUri = super.insert(uri, initialValues);
        return resultUri;
    }

    /**
     * Order matters: the helper is stored before the handler map is built, because custom handlers
     * created later by getDataRowHandler use mContactsHelper; any data insert therefore relies on
     * this having run first.
     */
    private boolean initialize() {
        mContactsHelper = getDatabaseHelper(getContext());
        mDataRowHandlers = new HashMap<String, AbstractDataRowHandler>();
        initDataRowHandlers(mDataRowHandlers, getDatabaseHelper(getContext()));
        mTransactionContextlocal.set(transactionContext);
        return true;
    }

    @Override
    protected ThreadLocal<ContactsTransaction> getTransactionHolder() {
        return mTransactionHolder;
    }

    /**
     * insert operations should only be in one of these tables.
     * cloudcontacts, data, groups, group_membership, accounts
     * @param uri
     * @param values
     * @return uri of inserted row or null if error
     */

    @Override
    protected Uri insertInTransaction(Uri uri, ContentValues values) {
        mLog.logDebug(LOG_TAG, "insertInContacts: uri=" + uri + "  values=[" + values + "]");

        long rowId = 0;

        switch (sUriMatcher.match(uri)) {

            case CONTACTS_BATCH: {
                rowId = 0;
                break;
            }

            case CONTACTS: {
                rowId = insertorUpdateContact(values);
                break;
            }
            
            case DATA: {
                rowId = insertorUpdateData(values);
                break;
            }            
            case GROUP_MEMBERSHIP: {
                rowId = insertorUpdateGroupMembership(values);
                break;
            }
            
            case GROUPS: {
                rowId = insertorUpdateGroup(values);
                break;
            }
            
            case ACCOUNTS: {
                rowId = insertAccount(values);
                break;
            }
        }
            
        // Clearing empties the caller's ContentValues object, so a caller cannot reuse it after
        // the call.
        if (values != null) {
            values.clear();
        }

        return rowId < 0 ? null : ContentUris.withAppendedId(uri, rowId);
    }

    /**
     * Returns 0 without writing when values is null or empty, otherwise the row id from the
     * mimetype's handler. contact_id is unboxed into a primitive long, so values must carry it.
     */
    private long insertorUpdateData(ContentValues values) {
        long rowId = 0;
        SQLiteDatabase db = getDatabaseHelper(getContext()).getWritableDatabase();

        if (db != null && values != null && values.size() > 0) {
            long contactId = values.getAsLong("contact_id");
            String mimeType = values.getAsString("mimetype");

            // Data rows cannot be replaced in place; a caller asking for insert-or-replace gets an
            // IllegalArgumentException and must delete and insert instead.
            Boolean replace = values.getAsBoolean("__sql_insert_or_replace__");
            if (replace != null && replace) {
                throw new IllegalArgumentException("Can't replace data !! Need to be deleted and re-inserted");
            }

            if (TextUtils.isEmpty(mimeType)) {
                throw new IllegalArgumentException("mimetype is required");
            }

            // The data table stores a numeric mimetype_id rather than the string, so the string is
            // resolved through the helper and removed, along with the replace flag, before the row
            // is handed on; the handler is still chosen by the original string kept in mimeType.
            values.put("mimetype_id", getDatabaseHelper(getContext()).getMimeTypeId(mimeType));
            values.remove("mimetype");
            values.remove("__sql_insert_or_replace__");
            rowId = getDataRowHandler(mimeType).insert(db, transactionContext, contactId,
                values);
        }

        return rowId;
    }

    private long insertorUpdateGroupMembership(ContentValues values) {
        SQLiteDatabase db = getDatabaseHelper(getContext()).getWritableDatabase();
        long rowId = 0;
        if (db != null && values != null) {
            
            // The replace flag is optional and defaults to false; it is removed from values before
            // the write because it is a control flag, not a column of the table.
            boolean replace = values.getAsBoolean("__sql_insert_or_replace__") != null ? values.getAsBoolean("__sql_insert_or_replace__") : false;
            values.remove("__sql_insert_or_replace__");

            if (replace) {
                // SQLiteDatabase.replace deletes a row that conflicts on a unique constraint and
                // inserts the new one, whereas insert leaves a conflicting row in place and
                // returns -1.
                rowId = db.replace("group_membership", null, values);
            } else {
                rowId = db.insert("group_membership", null, values);
            }
        }
        return rowId;
    }

    private long insertorUpdateGroup(ContentValues values) {
        SQLiteDatabase db = getDatabaseHelper(getContext()).getWritableDatabase();
        long rowId = 0;
        if (db != null && values != null) {
            
            // Same flag handling as for group membership: the optional flag picks replace or
            // insert on the groups table and is removed before the write.
            boolean replace = values.getAsBoolean("__sql_insert_or_replace__") != null ? values.getAsBoolean("__sql_insert_or_replace__") : false;
            values.remove("__sql_insert_or_replace__");

            if (replace) {
                rowId = db.replace("groups", null, values);
            } else {
                rowId = db.insert("groups", null, values);
            }
        }
        return rowId;
    }

    private long insertorUpdateContact( ContentValues values) {
        SQLiteDatabase db = getDatabaseHelper(getContext()).getWritableDatabase();
        long rowId = 0;
        if (db != null && values != null) {
            // Same flag handling again, applied to the cloudcontacts table.
            boolean replace = values.getAsBoolean("__sql_insert_or_replace__") != null ? values.getAsBoolean("__sql_insert_or_replace__") : false;
            values.remove("__sql_insert_or_replace__");
            if (replace) {
                rowId = db.replace("cloudcontacts", null, values);
            } else {
                rowId = db.insert("cloudcontacts", null, values);
            }
        }
        return rowId;
    }


    /**
     * Accounts are always plain inserts; no replace flag is read or removed here, so one passed in
     * values is sent to the table as a column.
     */
    private  long insertAccount(ContentValues values) {
        SQLiteDatabase db = getDatabaseHelper(getContext()).getWritableDatabase();
        long rowId = 0;
        if (db != null && values != null) {
            rowId = db.insert("accounts", null, values);
        }
        return rowId;
    }

    @Override
    protected int deleteInTransaction(Uri uri, String selection, String[] selectionArgs) {
        mLog.logDebug(LOG_TAG, "deleteInTransaction: uri=" + uri);

        final int match = sUriMatcher.match(uri);
        int count = 0;
        SQLiteDatabase db = getDatabaseHelper(getContext()).getWritableDatabase();

        if (db != null) {
            switch (match) {

                case CONTACTS: {
                    count = db.delete("cloudcontacts", selection, selectionArgs);
                    break;
                }

                case CONTACTS_ID: {
                    // The id comes from the last path segment and the caller's selection is ANDed
                    // on; for contacts/42 with selection deleted=1 the clause becomes "_id = 42
                    // AND deleted=1".
                    String idSelection = "_id" + " = " + uri.getLastPathSegment();
                    if (!TextUtils.isEmpty(selection)) {
                        idSelection += " AND " + selection;
                    }
                    count = db.delete("cloudcontacts", idSelection, selectionArgs);
                    break;
                }

                case DATA: {
                    count = db.delete("data", selection, selectionArgs);
                    break;
                }
                        
                case GROUPS: {
                    count = db.delete("groups", selection, selectionArgs);
                    break;
                }
                
                case GROUP_MEMBERSHIP: {
                    count = db.delete("group_membership", selection, selectionArgs);
                    break;
                }
                
                case ACCOUNTS: {
                    count = db.delete("accounts", selection, selectionArgs);
                    break;
                }

                // Removing a table's row from SQLITE_SEQUENCE makes SQLite restart that table's
                // AUTOINCREMENT counter from the highest id still present; count stays 0 here, so
                // no change notification is sent.
                case RESET_SEQUENCES: {
                    // reset the auto-increment counters of these tables
                    db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'accounts'");
                    db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'cloudcontacts'");
                    db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'data'");
                    break;
                }

                default: {
                    throw new IllegalArgumentException("Unsupported URI: " + uri);
                }
            }

            // Observers of the URI are told only when at least one row changed and the current
            // transaction is not a batch.
            if (count > 0) {
                if (!isInBatchMode()) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
            }

        }

        return count;
    }

    /**
     * Reads the batch flag of the transaction returned by the base class's getCurrentTransaction.
     */
    private boolean isInBatchMode() {
        return getCurrentTransaction().isBatch();
    }

    @Override
    protected int updateInTransaction(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        mLog.logDebug(LOG_TAG, "updateInTransaction: uri=" + uri);

        final int match = sUriMatcher.match(uri);

        int count = 0;
        SQLiteDatabase db = getDatabaseHelper(getContext()).getWritableDatabase();
        if (db != null) {
            switch (match) {
                case CONTACTS_ID: {
                    // For contacts/42 with selection starred=1 the clause becomes "_id=42 AND
                    // starred=1"; with no selection it is just the id match.
                    String idSelection = "_id" + "=" + uri.getLastPathSegment();
                    if (!TextUtils.isEmpty(selection)) {
                        idSelection += " AND " + selection;
                    }
                    count = db.update("cloudcontacts", values, idSelection, selectionArgs);
                    break;
                }

                case CONTACTS: {
                    mLog.logDebug(LOG_TAG, "updateInTransaction CONTACTS values " + values + " selection " + selection + " selectionargs " + selectionArgs);
                    count = db.update("cloudcontacts", values, selection, selectionArgs);
                    break;
                }

                case GROUPS: {
                    count = db.update("groups", values, selection, selectionArgs);
                    break;
                }

                case GROUP_MEMBERSHIP: {
                    count = db.update("group_membership", values, selection, selectionArgs);
                    break;
                }

                default: {
                    throw new IllegalArgumentException("Unsupported URI: " + uri);
                }
            }

            if (values != null) {
                values.clear();
            }

            if (count > 0) {
                if (!isInBatchMode()) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
            }
        }

        return count;
    }    
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        mLog.logDebug(LOG_TAG, "query: uri=" + uri);

        Cursor cur = null;

        final int match = sUriMatcher.match(uri);
        SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
        SQLiteDatabase db = getDatabaseHelper(getContext()).getReadableDatabase();

        if (db != null) {
            String fSelection = selection;
            String[] fProjection = projection;
            String fSortOrder = sortOrder;
            switch (match) {
                case CONTACTS: {
                    sqb.setTables("cloudcontacts");
                    if (TextUtils.isEmpty(sortOrder)) {
                        fSortOrder = "display_name" + " ASC";
                    }
                    break;
                }

                case CONTACTS_ID: {
                    sqb.setTables("cloudcontacts");
                    // The id filter is appended to the builder's own WHERE, so the caller's
                    // selection is combined with it rather than replacing it.
                    sqb.appendWhere("_id" + " = " + uri.getLastPathSegment());
                    break;
                }

                case DATA: {
                    // Reads go through the view_data view rather than the raw data table that
                    // insert and delete use.
                    sqb.setTables("view_data");
                    if (TextUtils.isEmpty(sortOrder)) {
                        fSortOrder = "_id" + " ASC";
                    }
                    break;
                }
                
                case GROUPS: {
                    sqb.setTables("groups");
                    if (TextUtils.isEmpty(sortOrder)) {
                        fSortOrder = "title" + " ASC";
                    }
                    break;
                }

                case GROUP_MEMBERSHIP_DATA: {
                    // The table clause itself carries a WHERE with an account_name placeholder and
                    // a GROUP BY on the group id, so the caller must pass that account name as the
                    // first selection argument, and the result has one row per group.
                    sqb.setTables(" groups"
                                  + " LEFT JOIN " + "group_membership" + " ON groups.wsgid = group_membership.group_id"
                                  + " where groups.account_name=?"
                                  + " GROUP BY groups.wsgid");
                    break;
                }

                case ACCOUNTS: {
                    sqb.setTables("accounts");
                    if (TextUtils.isEmpty(sortOrder)) {
                        fSortOrder = "_id" + " ASC";
                    }
                    break;
                }

                case GROUP_MEMBERSHIP: {
                    sqb.setTables("group_membership");
                    break;
                }
                
                // A contact matches when a data1 value contains the search term, or when a
                // postal-address or organization row has the term in any of data4 through data10;
                // rows with deleted not 0 are excluded.
                case CONTACTS_FILTER: {
                    if (projection == null || projection.length == 0) {
                        // With no projection the result holds only display_name, and since the
                        // first projected column doubles as the sort order below, results then
                        // come sorted by display_name.
                        projection = new String[] { "display_name" };
                    }

                    sqb.setTables("cloudcontacts");

                    // the decoded last path segment is matched anywhere in the data columns
                    String lastPathSegment = null;
                    try {
                        String encodedPath = uri.getEncodedPath();
                        // Decodes only the text after the last slash of the encoded path; for
                        // contacts/filter/Ann%20Lee the term becomes "Ann Lee", and a "+" in the
                        // segment also decodes to a space.
                        lastPathSegment = URLDecoder.decode(encodedPath.substring(encodedPath.lastIndexOf('/') + 1), "UTF-8");
                    }
                    catch (UnsupportedEncodingException ignore) {

                    }

                    StringBuilder where = new StringBuilder();

                    if (Boolean.parseBoolean(uri.getQueryParameter(SEARCH_REQ_FROM_SHARE))) {
                        where.append("account_name" + " = \"\"  AND ");
                    }
                    where.append("deleted" + "=0 AND (" + "_id"
                                 + " IN (SELECT " + "contact_id" + " FROM " + "data" + " WHERE "
                                 + "data1" + " LIKE ");
                    if (lastPathSegment != null) {
                        // appendEscapedSQLString quotes the pattern and doubles any single quotes,
                        // so "Ann Lee" is appended as '%Ann Lee%' and matches the term anywhere in
                        // the column.
                        DatabaseUtils.appendEscapedSQLString(where, '%' + lastPathSegment + '%');
                    }

                    where.append(")");

                    where.append(" OR " + "_id" + " IN (SELECT " + "contact_id" + " FROM "
                                 + "data" + " WHERE "
                                 + "mimetype_id"
                                 + " IN (SELECT _id FROM " + "mimetypes"
                                 + " WHERE mimetype='"
                                 + "vnd.vcast.cursor.item/postal-address_v2"
                                 + "' OR mimetype='"
                                 + "vnd.vcast.cursor.item/organization" + "')"
                                 + " AND (" + "data4" + " LIKE ");

                    if (lastPathSegment != null) {
                        DatabaseUtils.appendEscapedSQLString(where, '%' + lastPathSegment + '%');
                    }
                    where.append(" OR " + "data5" + " LIKE ");
                    if (lastPathSegment != null) {
                        DatabaseUtils.appendEscapedSQLString(where, '%' + lastPathSegment + '%');
                    }
                    where.append(" OR " + "data6" + " LIKE ");
                    if (lastPathSegment != null) {
                        DatabaseUtils.appendEscapedSQLString(where, '%' + lastPathSegment + '%');
                    }
                    where.append(" OR " + "data7" + " LIKE ");
                    if (lastPathSegment != null) {
                        DatabaseUtils.appendEscapedSQLString(where, '%' + lastPathSegment + '%');
                    }
                    where.append(" OR " + "data8" + " LIKE ");
                    if (lastPathSegment != null) {
                        DatabaseUtils.appendEscapedSQLString(where, '%' + lastPathSegment + '%');
                    }
                    where.append(" OR " + "data9" + " LIKE ");
                    if (lastPathSegment != null) {
                        DatabaseUtils.appendEscapedSQLString(where, '%' + lastPathSegment + '%');
                    }
                    where.append(" OR " + "data10" + " LIKE ");
                    if (lastPathSegment != null) {
                        DatabaseUtils.appendEscapedSQLString(where, '%' + lastPathSegment + '%');
                    }

                    where.append(")))");
                    fSelection = where.toString();
                    // The first projected column becomes the sort order, overriding any sortOrder
                    // the caller passed.
                    fSortOrder = projection[0];
                    fProjection = projection;
                    break;
                }
                
                // Matches groups whose title contains the decoded last path segment and whose
                // deleted column is 0, sorted by the first projected column, which defaults to
                // title.
                case GROUPS_FILTER: {
                    if (projection == null || projection.length == 0) {
                        projection = new String[] { "title" };
                    }

                    sqb.setTables("groups");

                    // the decoded last path segment is matched anywhere in the group title
                    String lastPathSegment = null;
                    try {
                        String encodedPath = uri.getEncodedPath();
                        lastPathSegment = URLDecoder.decode(encodedPath.substring(encodedPath.lastIndexOf('/') + 1), "UTF-8");
                    }
                    catch (UnsupportedEncodingException ignore) {

                    }

                    StringBuilder where = new StringBuilder();

                    where.append("deleted" + "=0 AND " + "title"
                                 + " LIKE ");
                    if (lastPathSegment != null) {
                        DatabaseUtils.appendEscapedSQLString(where, '%' + lastPathSegment + '%');
                    }
                    fSelection = where.toString();
                    fSortOrder = projection[0];
                    fProjection = projection;
                    break;
                }

                default: {
                    throw new IllegalArgumentException("Unsupported URI: " + uri);
                }
            }

            // The caller's selectionArgs are passed unchanged in every case, including the filter
            // cases whose selection is built here.
            cur = sqb.query(db, fProjection, fSelection, selectionArgs, null, null, fSortOrder);
            if (cur != null) {
                // Registering the request URI lets a notifyChange on that URI, or on an ancestor
                // URI such as the one used by notifyChange below, reach observers of this cursor.
                cur.setNotificationUri(getContext().getContentResolver(), uri);
            }
        }

        return cur;
    }
  
  
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    protected ContactsDatabaseHelper getDatabaseHelper(Context context) {
        return ContactsDatabaseHelper.getInstance(context);
    }

    /**
     * Returns the cached handler for a mimetype, or builds a custom-mimetype handler, stores it
     * and returns it, so later inserts of the same unknown mimetype reuse that instance.
     */
    public AbstractDataRowHandler getDataRowHandler(String mimeType) {
        AbstractDataRowHandler dataRowHandler = mDataRowHandlers.get(mimeType);
        if (dataRowHandler == null) {
            dataRowHandler = new DataRowHandlerForCustomMimetype(getContext(), mContactsHelper,
                mimeType);
            mDataRowHandlers.put(mimeType, dataRowHandler);
        }
        return dataRowHandler;
    }

    @Override
    protected void notifyChange() {
        getContext().getContentResolver().notifyChange(ContactsCloud.AUTHORITY_URI, null);
    }
}
