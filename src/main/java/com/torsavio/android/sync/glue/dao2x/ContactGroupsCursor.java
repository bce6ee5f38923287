/*
 * Reads contact groups from the Android Groups provider for the configured read accounts and turns
 * each row into an AndroidDatabaseItem for sync. The constructor builds the SQL selections once
 * from the mapping processor's read accounts. init, which getTotalItems also calls lazily, can
 * first delete groups flagged as deleted, then opens a cursor sorted by _id and stores its row
 * count. getNextDatabaseItem reads one row per call and invalidate closes the cursor.
 * setContentResolver must be called before init, because both the query and the delete go through
 * that resolver.
 */
package com.torsavio.android.sync.glue.dao2x;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;

import com.torsavio.android.LangUtils.LangUtils;
import com.torsavio.android.sync.glue.dao.AccountToSync;
import com.torsavio.android.sync.glue.database.AndroidDatabaseItem;
import com.torsavio.android.sync.glue.utils.Utils;
import com.torsavio.android.wsg.Params;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.syncml.sdk.database.DatabaseField;
import com.torsavio.syncml.sdk.database.DatabaseFieldImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * DAO2XContactGroup cursor. It used to retrieve ContactGroup from
 * Android Data Base
 *
 */
public class ContactGroupsCursor implements Params {

    /**
     * Account type literal written into the selection built by getGoogleAccountWhereStatement.
     */
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    /**
     * Only rows whose account name ends with this suffix get their account name copied onto the
     * item.
     */
    public static final String GOOGLE_ACCOUNT_DOMAIN_NAME = "@gmail.com";

    /**
     * Row count of the open group cursor, stored on each init.
     */
    private int fGroupCount;

    /**
     * Set to -1 by invalidate and raised by one for each row read, so the first row read is index
     * 0.
     */
    private int fCurrentIndex;

    private Cursor fGroupCursor;

    private String fGroupsWhereStatement;

    /**
     * Stays null unless at least one read account clears deleted contacts; a non-null value is
     * what lets init run the delete.
     */
    private String fGroupWhereStatementPlusDeleted;

    private MappingProcessor2 fMappingProcessor;
    private ContactGroup2DAOImpl fGroupdao;

    private BundleContext fBundleContext;
    /**
     * Account name from the last init; getTotalItems reuses it when it has to initialize lazily,
     * and it starts null, so the first lazy init uses the all-accounts selection.
     */
    private String accountName = null;

    /**
     * Filled in the constructor and filled again by init when the account name equals "Google",
     * ignoring case.
     */
    private String[] googleAccount = null;

    /** Column of the group title in the group cursor projection */
    private int GROUP_TITLE_INDEX_IN_CURSOR = 2;

    /**
     * Both selections are built here and nothing else assigns them, so later changes to the read
     * accounts are not picked up.
     */
    public ContactGroupsCursor(MappingProcessor2 mappingProcessor,
            ContactGroup2DAOImpl groupDao, BundleContext bundleContext) {
        fMappingProcessor = mappingProcessor;
        fGroupdao = groupDao;
        fBundleContext = bundleContext;

        /*
         * Builds the selection of groups of the read accounts and, for the
         * accounts that clear deleted entries, a selection of the groups
         * flagged as deleted.
         */
        StringBuilder whereStatement = new StringBuilder(128);
        // The deleted selection collects only accounts that clear deleted contacts, and
        // deleteGroup tracks its own " or " separator because the first such account need not be
        // account 0.
        StringBuilder deletedWhereStatement = new StringBuilder(64);
        boolean deleteGroup = false;

        AccountToSync[] accounts = fMappingProcessor.getReadAccounts();
        // Example: account A with type t and name n that clears deletions, and account B with only
        // name m: the main selection becomes "((account_type='t' and account_name='n') or
        // account_name='m') and _id is not null" and the deleted one becomes "((account_type='t'
        // and account_name='n')) and deleted=1".
        if (accounts != null && accounts.length > 0) {

            whereStatement.append('(');
            deletedWhereStatement.append('(');

            for (int i = 0; i < accounts.length; i++) {

                // Every account except the first is joined to the one before it with " or ".
                if (i > 0) {
                    whereStatement.append(" or ");
                }

                appendAccountToSelection(accounts[i], whereStatement);

                if (accounts[i].isClearDeletedContacts()) {
                    if (deleteGroup) {
                        deletedWhereStatement.append(" or ");
                    } else {
                        deleteGroup = true;
                    }
                    appendAccountToSelection(accounts[i], deletedWhereStatement);
                }
            }
            whereStatement.append(')');
            deletedWhereStatement.append(')');
        }

        // The closing parenthesis is added even when no account clears deletions, so this flag
        // decides whether the deleted selection is kept at all.
        if (deleteGroup) {
            deletedWhereStatement.append(" and deleted=1");
            fGroupWhereStatementPlusDeleted = deletedWhereStatement.toString();
        }

        // Appended after the closing parenthesis when there is one, so both the account condition
        // and the id test must hold.
        whereStatement.append(whereStatement.length() > 0 ? " and " : "").append("_id is not null");
        fGroupsWhereStatement = whereStatement.toString();

        googleAccount = Utils.getGoogleAccounts(bundleContext);

    }

    /**
     * Lazy init runs with syncGroupFlag true, so counting never deletes any rows.
     */
    public int getTotalItems() {
        if (!isInitialized()) {
            init(false, true, accountName);
        }
        return fGroupCount;
    }

    public boolean isInitialized() {
        return fGroupCursor != null;
    }
    /**
     * Closes any earlier cursor first. Rows flagged as deleted are removed only when syncGroupFlag
     * is false and a deleted selection exists, and the removal comes before the query so those
     * rows are not counted.
     */
    public void init(boolean fullRead,boolean syncGroupFlag,String acountName) {
        invalidate();
        // check if flag 'is deleted' s set to 1 and there is anything to delete
        if ((!syncGroupFlag) && (fGroupWhereStatementPlusDeleted != null)) {
            deleteRowsWithDeletedFlag();
        }
        fGroupCursor = createGroupCursor(fullRead, acountName);
        fGroupCount = fGroupCursor.getCount();
        accountName = acountName;
        if(acountName!= null && acountName.equalsIgnoreCase("Google")){
            googleAccount = Utils.getGoogleAccounts(fBundleContext);
        }
    }

    /**
     * The projection order (_id, version, title, account_name) gives the column positions 0 to 3
     * that getNextDatabaseItem reads by number.
     */
    private Cursor createGroupCursor(boolean fullRead,String acountName) {

        List<String> projection = new ArrayList<String>();

        projection.add(Groups._ID);
        projection.add(Groups.VERSION);
        projection.add(Groups.TITLE);
        projection.add(Groups.ACCOUNT_NAME);

        GROUP_TITLE_INDEX_IN_CURSOR = 2;

        String[] projectionArray = new String[projection.size()];
        projection.toArray(projectionArray);

        // A name containing "@gmail" narrows the query to that single account under
        // GOOGLE_ACCOUNT_TYPE; any other name, or null, uses the selection over all read accounts.
        if (acountName != null && acountName.contains("@gmail"))
       	return  fContentResolver.query(Groups.CONTENT_URI, projectionArray,
           getGoogleAccountWhereStatement(acountName), null, Groups._ID);
        else
        return fContentResolver.query(Groups.CONTENT_URI, projectionArray,
        fGroupsWhereStatement, null, Groups._ID);
    }

    /**
     * Resets the index to -1 and closes the cursor, so isInitialized reports false until the next
     * init.
     */
    public void invalidate() {
        fCurrentIndex = -1;
        if (fGroupCursor != null) {
            fGroupCursor.close();
            fGroupCursor = null;
        }
    }

    /**
     * The caller_is_syncadapter=true parameter makes the contacts provider remove the matching
     * rows for good instead of only marking them as deleted.
     */
    private void deleteRowsWithDeletedFlag() {
        Uri.Builder builder = Groups.CONTENT_URI.buildUpon();
        builder.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, Boolean.TRUE.toString());
        fContentResolver.delete(builder.build(), fGroupWhereStatementPlusDeleted, null);
    }

    private ContentResolver fContentResolver;

    public void setContentResolver(ContentResolver contentResolver) {
        fContentResolver = contentResolver;
    }

    /**
     * read current ContactGroup from Cursor into AndroidDatabaseItem
     *
     * @return created AndroidDatabaseItem with all mapped fields, null if there
     *         are no more groups
     */
    public AndroidDatabaseItem getNextDatabaseItem(String accntName) {
        // Returns null when no cursor is open or every row has been read. Otherwise it reads
        // column 0 as the id, column 1 as the version, column 3 as the account name and the title
        // column, and advances the cursor one row per call.
        if (fGroupCursor != null && fGroupCursor.moveToNext()) {
            fCurrentIndex++;

            int index = 0;
            // Get ID for ContactGroup
            int groupId = fGroupCursor.getInt(index++);
            AndroidDatabaseItem groupDbItem = new AndroidDatabaseItem();

            groupDbItem.setContentType("text/x-f1-mobilecontactgroup");

            String id = Utils.intToString(groupId);

            // Get Version for ContactGroup
            int version = fGroupCursor.getInt(index);

            // Column 3 is ACCOUNT_NAME in the projection built by createGroupCursor.
            String accountNm = fGroupCursor.getString(3);

            groupDbItem.setId(id);
            groupDbItem.setVersion(version);
            if(accountNm != null&&accountNm.endsWith(GOOGLE_ACCOUNT_DOMAIN_NAME)){
            groupDbItem.setAccountName(accountNm);
            }
            // Get fields for ContactGroup

            Vector<DatabaseField> databaseFields = new Vector<DatabaseField>();
            // assemble current ContactGroup
            String groupName = fGroupCursor.getString(GROUP_TITLE_INDEX_IN_CURSOR);
            // A title that LangUtils.isEmpty reports as empty is stored as null in field 503.
            groupName = (LangUtils.isEmpty(groupName) ? null : groupName);
            databaseFields.add(new DatabaseFieldImpl(503, groupName));

            Utils.appendNameFieldIfNotExists(databaseFields);
            groupDbItem.setFields(databaseFields);

        return groupDbItem;
        }
        return null;
    }

    /**
     * Handles four cases. Name and type give "(account_type='t' and account_name='n')", name only
     * gives "account_name='n'", type only gives "account_type='t'", and neither gives a test that
     * both columns are null.
     */
    private void appendAccountToSelection(AccountToSync accountToSync,
            StringBuilder whereStatement) {
        if (accountToSync.getName() != null) { // account name specified
        if (accountToSync.getType() != null) { // account name and type
        // specified
        whereStatement.append("(").append(Groups.ACCOUNT_TYPE).append("='")
        .append(escapeQuotes(accountToSync.getType())).append("' and ")
        .append(Groups.ACCOUNT_NAME).append("='")
        .append(escapeQuotes(accountToSync.getName())).append("')");
        } else {
        // only account name specified
        whereStatement.append(Groups.ACCOUNT_NAME).append("='")
        .append(escapeQuotes(accountToSync.getName())).append('\'');
        }
        } else {
        if (accountToSync.getType() != null) { // only account type
        // specified
        whereStatement.append(Groups.ACCOUNT_TYPE).append("='")
        .append(escapeQuotes(accountToSync.getType())).append('\'');
        } else {
        // neither account name nor account type specified
        whereStatement
                .append("(account_type is null and account_name is null)");
        }
        }

    }

    /** Doubles single quotes so the value can be placed in an SQL string literal. */
    private static String escapeQuotes(String value) {
        // For example O'Hara becomes O''Hara, which SQL reads back as one quote inside the
        // literal; null passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    public String getAccountsWhereStatement() {
        return fGroupsWhereStatement;
    }

    /**
     * Builds an account_type test on GOOGLE_ACCOUNT_TYPE and an account_name test on the escaped
     * name, followed by the _id test.
     */
    protected String getGoogleAccountWhereStatement(String accName) {
        StringBuilder whereStatement = new StringBuilder(128);
        whereStatement.append(Groups.ACCOUNT_TYPE);
        whereStatement.append('=');
        whereStatement.append('\'');
        whereStatement.append(GOOGLE_ACCOUNT_TYPE);
        whereStatement.append('\'');

        whereStatement.append(" and ");

        whereStatement.append(Groups.ACCOUNT_NAME).append('=').append('\'')
        .append(escapeQuotes(accName)).append('\'');
        whereStatement.append("and _id is not null");

        return whereStatement.toString();
    }

}
