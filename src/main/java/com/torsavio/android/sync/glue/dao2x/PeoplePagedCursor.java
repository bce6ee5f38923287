/*
 * Reads the raw contacts of the configured read accounts from the Android contacts provider and
 * turns each one into an AndroidDatabaseItem, loading field data one page at a time. init opens an
 * id cursor over RawContacts sorted by _id, after deleting rows flagged as deleted when that is
 * wanted. getNextDatabaseItem and getNextDatabaseItemWithoutFields each move that cursor forward
 * by one raw contact. For field data, moveActivePageToCurrentContact queries the RawContacts and
 * Data rows whose ids fall between the first and last id of a page of up to fPageSize contacts,
 * and both page cursors then move only forward in step with the id cursor. Contacts must therefore
 * be visited in ascending id order. setContentResolver must be called before init.
 */
package com.torsavio.android.sync.glue.dao2x;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.torsavio.android.dsp.log.Log;
import com.torsavio.android.dsp.log.LogImpl;
import com.torsavio.android.sync.glue.dao.AccountToSync;
import com.torsavio.android.sync.glue.database.AndroidDatabaseItem;
import com.torsavio.android.sync.glue.utils.Utils;
import com.torsavio.android.wsg.Params;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.syncml.sdk.database.DatabaseException;
import com.torsavio.syncml.sdk.database.DatabaseField;
import com.torsavio.syncml.sdk.database.DatabaseFieldImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * DAOContact cursor. It used to retrieve Contact from
 * Android RawContacts/Data tables
 *
 */
@TargetApi(5)
public class PeoplePagedCursor implements Params {

    /**
     * Tag passed to the debug log written when a page is created.
     */
    private static final String LOG_TAG = PeoplePagedCursor.class
            .getSimpleName();

    /**
     * Each adjustment constant is a single bit, so adjustRawContactVersion can OR both into the
     * version and the reported version changes whenever a flag changes.
     */
    public static final int VERSION_ADJUSTMENT_VOICEMAIL = 0x20000000;
    public static final int VERSION_ADJUSTMENT_FAVORITE =  0x40000000;
    /**
     * Account type literal used by getGoogleAccountWhereStatement.
     */
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    /**
     * Only raw contacts whose account name ends with this suffix get their account name copied
     * onto the item.
     */
    public static final String GOOGLE_ACCOUNT_DOMAIN_NAME = "@gmail.com";

    /** Raw contacts sorted by _id */
    private Cursor fPeopleIdCursor;

    /**
     * Raw contact rows of the active page, read through the mapping processor's projection. This
     * class reads column 0 as the raw contact id and column 1 as the version.
     */
    private Cursor fPeopleActivePageCursor;

    /**
     * Data rows of the active page sorted by raw_contact_id; this class reads column 1 as the raw
     * contact id.
     */
    private Cursor fDataActivePageCursor;

    /**
     * Row count of the id cursor, set by init and reset to 0 by invalidateActivePage.
     */
    private int fPeopleCount;

    /**
     * Position in the id cursor: -1 before the first row, then raised by one for each contact
     * read.
     */
    private int fCurrentIndex;

    /**
     * Id cursor position of the last contact on the active page; -1 means no page is loaded, so
     * the first read builds one.
     */
    private int fPageEndIndex;

    /**
     * Selection over all read accounts plus the contact_id test; the page queries add an id range
     * to it.
     */
    private String fContactsWhereStatement;

    /**
     * Stays null unless some read account clears deleted contacts; a non-null value lets init
     * delete the flagged rows.
     */
    private String fContactsWhereStatementPlusDeleted;

    private MappingProcessor2 fMappingProcessor;

    private int fPageSize;

    /**
     * True when the mapping processor has a mapping for field 86; this adds the STARRED column and
     * its version bit.
     */
    private boolean fFavoriteSupported;

    /**
     * True when the mapping processor has a mapping for field 87; this adds the SEND_TO_VOICEMAIL
     * column and its version bit.
     */
    private boolean fVoicemailSupported;

    private Contacts2DAOImpl fDao;

    private BundleContext fBundleContext;

    /**
     * Two bind arguments, the first and last raw contact id of the page, filled in again for each
     * new page.
     */
    private String[] fActivePageWhereStatementParams = new String[2];
    private String[] fActivePageGoogleWhereStatementParams = new String[2];

    protected Log log;

    AccountToSync[] readAccounts;
    private String accountName = null;
    private String[] googleAccount = null;
    /**
     * The selections are built once from the read accounts, in the same way as for contact groups
     * but with the contact_id test, so a raw contact that belongs to no aggregate contact is never
     * read.
     */
    public PeoplePagedCursor(MappingProcessor2 mappingProcessor, Contacts2DAOImpl dao,
            int pageSize, BundleContext bundleContext) {
        fMappingProcessor = mappingProcessor;
        fFavoriteSupported = (fMappingProcessor
                .convertFieldIdToAndroidDBMappingItem(86) != null);
        fVoicemailSupported = (fMappingProcessor
                .convertFieldIdToAndroidDBMappingItem(87) != null);

        fDao = dao;
        fPageSize = pageSize;
        fBundleContext = bundleContext;
        log = LogImpl.getInstance();
        /*
         * Builds the selection of raw contacts of the read accounts and, for
         * the accounts that clear deleted contacts, a selection of the raw
         * contacts flagged as deleted.
         */
        StringBuilder contactsWhereStatement = new StringBuilder(128);
        StringBuilder deletedContactsWhereStatement = new StringBuilder(64);
        boolean deleteContact = false;

        readAccounts = fMappingProcessor.getReadAccounts();
        googleAccount = Utils.getGoogleAccounts(fBundleContext);
        // With no read accounts both builders stay empty, so the main selection is only
        // "contact_id is not null" and no deleted selection is created.
        if (readAccounts != null && readAccounts.length > 0) {

            contactsWhereStatement.append('(');
            deletedContactsWhereStatement.append('(');

            for (int i = 0; i < readAccounts.length; i++) {

                if (i > 0) {
                    contactsWhereStatement.append(" or ");
                }

                appendAccountToSelection(readAccounts[i],contactsWhereStatement);

                if (readAccounts[i].isClearDeletedContacts()) {
                    if (deleteContact) {
                        deletedContactsWhereStatement.append(" or ");
                    } else {
                        deleteContact = true;
                    }
                    appendAccountToSelection(readAccounts[i],deletedContactsWhereStatement);
                }
            }
            contactsWhereStatement.append(')');
            deletedContactsWhereStatement.append(')');
        }

        // The deleted selection is kept only when at least one account clears deleted contacts;
        // otherwise it would be a bare "()".
        if (deleteContact) {
            deletedContactsWhereStatement.append(" and deleted=1");
            fContactsWhereStatementPlusDeleted = deletedContactsWhereStatement
                    .toString();
        }

        // Joined to any account condition with 'and', so both the account condition and the
        // contact_id test must hold.
        if (contactsWhereStatement.length() > 0) {
            contactsWhereStatement.append(" and ");
        }
        contactsWhereStatement.append("contact_id is not null");
        fContactsWhereStatement = contactsWhereStatement.toString();
    }

    /**
     * Uses the same four cases as the group selection: name and type, name only, type only, or
     * both null; the values are escaped before they are put inside the quotes.
     */
    private void appendAccountToSelection(AccountToSync accountToSync,StringBuilder whereStatement) {
        if (accountToSync.getName() != null) { // account name specified
        if (accountToSync.getType() != null) { // account name and type
        // specified
        whereStatement.append("(account_type='")
                .append(escapeQuotes(accountToSync.getType())).append("' and account_name='")
                .append(escapeQuotes(accountToSync.getName())).append("')");
        } else {
        // only account name specified
        whereStatement.append("account_name='")
                .append(escapeQuotes(accountToSync.getName())).append('\'');
        }
        } else {
        if (accountToSync.getType() != null) { // only account type
        // specified
        whereStatement.append("account_type='")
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
        // For example O'Hara becomes O''Hara; null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Closes every open cursor, then deletes flagged rows only when peopleNotStatus is false and a
     * deleted selection exists, so the deleted rows are gone before counting. The name is stored
     * after the id cursor is opened, and the page queries read it from there.
     */
    public void init(boolean fullSync,boolean peopleNotStatus, String accName) {
        invalidate();
        // check if flag 'is deleted' s set to 1 and there is anything to delete
        if ((!peopleNotStatus) && (fContactsWhereStatementPlusDeleted != null)) {
            deleteRowsWithDeletedFlag();
        }
        fPeopleIdCursor = createPeopleIdCursor(fullSync, accName);
        fPeopleCount = fPeopleIdCursor.getCount();
        accountName = accName;
        if(accName!= null && accName.equalsIgnoreCase("Google")){
            googleAccount = Utils.getGoogleAccounts(fBundleContext);
        }
    }

    /**
     * The caller_is_syncadapter=true parameter makes the provider remove the raw contacts for good
     * instead of only marking them as deleted.
     */
    private void deleteRowsWithDeletedFlag() {
        Uri.Builder builder = RawContacts.CONTENT_URI.buildUpon();
        builder.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, Boolean.TRUE.toString());
        fContentResolver.delete(builder.build(), fContactsWhereStatementPlusDeleted, null);
    }

    public boolean isInitialized() {
        return fPeopleIdCursor != null;
    }

    /**
     * Clears the page state and also sets fPeopleCount to 0, so calling this alone leaves the id
     * cursor open while getTotalItems reports 0.
     */
    public void invalidateActivePage() {
        fCurrentIndex = -1;
        fPageEndIndex = -1;
        fPeopleCount = 0;
        if (fPeopleActivePageCursor != null) {
            fPeopleActivePageCursor.close();
            fPeopleActivePageCursor = null;
        }
        if (fDataActivePageCursor != null) {
            fDataActivePageCursor.close();
            fDataActivePageCursor = null;
        }
    }

    /**
     * Afterwards isInitialized is false and both reading methods return null until init runs
     * again.
     */
    public void invalidate() {
        invalidateActivePage();
        if (fPeopleIdCursor != null) {
            fPeopleIdCursor.close();
            fPeopleIdCursor = null;
        }
    }

    /**
     * Create Cursor for read Contact.
     *
     * @param fullSync
     *            read id, version, account name and flag columns if true,
     *            only the id otherwise
     * @param acntName
     *            account name; a Google account name selects only its contacts
     * @return created Cursor
     */
    private Cursor createPeopleIdCursor(boolean fullSync, String acntName) {
        // With fullSync the optional flag columns follow column 2, so adjustRawContactVersion
        // finds them by name. Both reading methods read column 2 and
        // getNextDatabaseItemWithoutFields also reads the version and flags, so reading needs a
        // cursor opened with fullSync true. The id-only form is what the lazy init in
        // getTotalItems opens for counting.
        String[] projection;

        if (fullSync) {
            List<String> contactPropsToRead = new ArrayList<String>();

            contactPropsToRead.add(RawContacts._ID); // 0
            contactPropsToRead.add(RawContacts.VERSION); // 1
            contactPropsToRead.add(RawContacts.ACCOUNT_NAME); // 2
            if (fFavoriteSupported) {
                contactPropsToRead.add(RawContacts.STARRED);
            }
            if (fVoicemailSupported) {
                contactPropsToRead.add(RawContacts.SEND_TO_VOICEMAIL);
            }

            projection = new String[contactPropsToRead.size()];
            contactPropsToRead.toArray(projection);
        } else {
            projection = new String[] { RawContacts._ID };
        }
        // A name containing "@gmail" narrows the query to that one account under
        // GOOGLE_ACCOUNT_TYPE; any other name uses all read accounts. The rows are sorted by _id
        // either way.
        if(acntName != null && acntName.contains("@gmail"))
        return fContentResolver.query(RawContacts.CONTENT_URI, projection,getGoogleAccountWhereStatement(acntName), null,
        RawContacts._ID);
        else
        return fContentResolver.query(RawContacts.CONTENT_URI, projection,fContactsWhereStatement, null,
        RawContacts._ID);
    }
    private String appendContactWhereStmt(){

        String where = "";
        if(readAccounts != null){
        for (AccountToSync account :readAccounts){
            if(account.getType() != null){
            where= where + " or account_name = '"+account.getType()+"'";
            }
        }
        }

        return where;
    }

    /**
     * Moves the active page cursors to the given raw contact. If the current
     * index is past the end of the active page, a new active page is loaded.
     *
     * @return true if the active page cursor points to a contact
     * @throws DatabaseException
     */
    private boolean moveActivePageToCurrentContact(int targetContactId)
            throws DatabaseException {
        // Works in three ways. Past the page end, it computes a new end and builds a page. Inside
        // the page, it scans the page cursor forward to the target id, throwing if the id is not
        // there, and skips data rows with smaller raw contact ids. With no page cursor, it
        // rebuilds the page using the current end. The scans never go back, so targets must come
        // in ascending id order.
        boolean cursorPointesToTargetContact = false;
        if (fCurrentIndex > fPageEndIndex) {
            // New end = min(current + pageSize - 1, count - 1). With pageSize 50 and 120 contacts:
            // index 0 gives end 49, index 50 gives 99, and index 100 gives 149, which is cut to
            // 119.
            fPageEndIndex = fCurrentIndex + fPageSize;
            fPageEndIndex--;
            if (fPageEndIndex >= fPeopleCount) {
                fPageEndIndex = fPeopleCount;
                fPageEndIndex--;
            }
        } else if (fPeopleActivePageCursor != null) {
            while (!fPeopleActivePageCursor.isAfterLast()) {
                if (fPeopleActivePageCursor.getInt(0) == targetContactId) {
                    cursorPointesToTargetContact = true;
                    break;
                }
                fPeopleActivePageCursor.moveToNext();
            }
            if (!cursorPointesToTargetContact) {
                throw new DatabaseException(
                        "active page does not contain contact with id="
                                + targetContactId);
            }
            while (!fDataActivePageCursor.isAfterLast()
                    && (fDataActivePageCursor
                            .getInt(1) < targetContactId)) {
                fDataActivePageCursor.moveToNext();
            }
            return true;
        }

        log.logDebug(LOG_TAG,
                "creating active page: fCurrentIndex is %d ,fPageEndIndex is %d",
                fCurrentIndex, fPageEndIndex);

        // The first id is taken from the id cursor's current row, so the id cursor must sit on
        // fCurrentIndex when a page is built.
        String firstContactId = fPeopleIdCursor.getString(0);
        // moveToPosition fails when the end lies outside 0 to count - 1, for example -1 when the
        // count is 0, and this becomes a DatabaseException.
        if (!fPeopleIdCursor.moveToPosition(fPageEndIndex)) {
            throw new DatabaseException(
                    "Cannot create active page: firstIndex=" + fCurrentIndex
                            + ", lastIndex=" + fPageEndIndex);
        }
        String lastContactId = fPeopleIdCursor.getString(0);
        fActivePageWhereStatementParams[0] = firstContactId;
        fActivePageWhereStatementParams[1] = lastContactId;
        fActivePageGoogleWhereStatementParams[0] = firstContactId;
        fActivePageGoogleWhereStatementParams[1] = lastContactId;
        // Moves back to the current contact so that the next moveToNext continues right after it
        // instead of after the page end.
        fPeopleIdCursor.moveToPosition(fCurrentIndex);

        if (fPeopleActivePageCursor != null) {
            try {
                fPeopleActivePageCursor.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The page selects by raw contact id range inside the account selection, so an id in the
        // range that is outside the selection is not in the page, and the inside-page scan would
        // throw for it.
        if(accountName != null && accountName.contains("@gmail")){
       	fPeopleActivePageCursor = fContentResolver.query(
                RawContacts.CONTENT_URI, fMappingProcessor
                .getRawContactsProjection(),getGoogleAccountWhereStatement(accountName) + " and "
                + RawContacts._ID + ">=? and " + RawContacts._ID
                + "<=? ", fActivePageGoogleWhereStatementParams, null);

        } else
        fPeopleActivePageCursor = fContentResolver.query(
        RawContacts.CONTENT_URI, fMappingProcessor
                .getRawContactsProjection(),fContactsWhereStatement + " and "
                + RawContacts._ID + ">=? and " + RawContacts._ID
                + "<=? ", fActivePageWhereStatementParams,
                null);
        if (fDataActivePageCursor != null) {
            try {
                fDataActivePageCursor.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Sorting data rows by raw contact id lets them be read in the same ascending order as the
        // raw contacts, with the rows of each contact next to each other.
        String dataOrder = android.provider.ContactsContract.Data.RAW_CONTACT_ID;

        if(accountName != null && accountName.contains("@gmail")){
       fDataActivePageCursor = fContentResolver.query(
                Data.CONTENT_URI, fMappingProcessor.getDataProjection(),getGoogleAccountWhereStatement(accountName) + " and "
                + Data.RAW_CONTACT_ID + ">=? and " + Data.RAW_CONTACT_ID
                + "<=?", fActivePageGoogleWhereStatementParams,
                dataOrder);

        } else
        fDataActivePageCursor = fContentResolver.query(
        Data.CONTENT_URI, fMappingProcessor.getDataProjection(), fContactsWhereStatement + " and "
            + Data.RAW_CONTACT_ID + ">=? and " + Data.RAW_CONTACT_ID
            + "<=? ", fActivePageWhereStatementParams,
            dataOrder);



        // Puts the data cursor on its first row. An empty result leaves it after the last row, so
        // the read loops add no data fields.
        if ((fDataActivePageCursor != null)) {
            fDataActivePageCursor.moveToNext();
        }
        // read first contact in active page
        if ((fPeopleActivePageCursor != null)
                && (fPeopleActivePageCursor.moveToNext())) {

            return true;
        }
        return false;

    }

    /**
     * read current Contact from Cursor into AndroidDatabaseItem
     *
     * @return created AndroidDatabaseItem with all mapped fields, null if there
     *         are no more contacts or the active page could not be read
     * @throws DatabaseException
     */
    public AndroidDatabaseItem getNextDatabaseItem() throws DatabaseException {

        // Returns null once the id cursor is used up. If the page cannot be loaded, every cursor
        // is closed, so later calls also return null until init runs again.
        AndroidDatabaseItem dbItem = null;
        if ((fPeopleIdCursor != null) && (fPeopleIdCursor.moveToNext())) {
            fCurrentIndex++;

            int contactId = fPeopleIdCursor.getInt(0);
            String accName = fPeopleIdCursor.getString(2);
            if (moveActivePageToCurrentContact(contactId)) {
                dbItem = new AndroidDatabaseItem();

                dbItem
                        .setContentType("text/x-vcard");

                // Example: version 7 with STARRED set gives 7 + 0x40000000. The flag columns are
                // looked up by name in the page cursor, so the page projection must contain them
                // when they are supported.
                int versionFromAndroid = fPeopleActivePageCursor
                        .getInt(1)
                        + adjustRawContactVersion(fPeopleActivePageCursor);

                String id = Utils.intToString(contactId);

               dbItem.setId(id);
               dbItem.setVersion(versionFromAndroid);
               if(accName != null && accName.endsWith(GOOGLE_ACCOUNT_DOMAIN_NAME)){
               dbItem.setAccountName(accName);
                }
                // Called once for each contact, before any of its fields are read.
                fDao.clearTypesCounter();
                Vector<DatabaseField> databaseFields = new Vector<DatabaseField>();

                // The raw contact row is read first, then every data row up to this contact's id;
                // a row's id never goes above contactId before the loop stops, so the next
                // contact's rows stay for its own call.
                fDao.readAndroidDataToDatabaseField( fPeopleActivePageCursor,
                        RawContacts.CONTENT_URI.getLastPathSegment(),
                        databaseFields);
                while ((!fDataActivePageCursor.isAfterLast())
                        && (fDataActivePageCursor.getInt(1) <= contactId)) {

                    fDao.readAndroidDataToDatabaseField( fDataActivePageCursor,
                            Data.CONTENT_URI.getLastPathSegment(),
                            databaseFields);
                    fDataActivePageCursor.moveToNext();
                }

                Utils.appendNameFieldIfNotExists(databaseFields);
                dbItem.setFields(databaseFields);

            } else {
                invalidate();
            }

        }
        return dbItem;
    }

    /**
     * Builds an item from the id cursor alone, with id, version plus flag bits and account name,
     * and runs no page query. It still moves fCurrentIndex forward, so fillCurrentDatabaseItem can
     * load the fields of this same contact later.
     */
    public AndroidDatabaseItem getNextDatabaseItemWithoutFields() {

        AndroidDatabaseItem dbItem = null;
        if ((fPeopleIdCursor != null) && (fPeopleIdCursor.moveToNext())) {
            fCurrentIndex++;

            int i = 0;
            int contactId = fPeopleIdCursor.getInt(i++);
            int version = fPeopleIdCursor.getInt(i++);
            String accName = fPeopleIdCursor.getString(i++);
            version += adjustRawContactVersion(fPeopleIdCursor);
            dbItem = new AndroidDatabaseItem();

            String id = Utils.intToString(contactId);
            dbItem.setId(id);
            dbItem.setVersion(version);
        if (accName != null && accName.endsWith(GOOGLE_ACCOUNT_DOMAIN_NAME)) {
            dbItem.setAccountName(accName);
        }

        }
        return dbItem;
        }

    /**
     * Fills the fields of the item at fCurrentIndex. Its id must belong to that position's page,
     * because a missing id makes the page scan throw. A failed page load closes every cursor
     * before the exception is thrown.
     */
    public void fillCurrentDatabaseItem(AndroidDatabaseItem dbItem)
            throws DatabaseException {

        // An id that is not numeric throws NumberFormatException before any cursor is used.
        int targetContactId = Integer.valueOf(dbItem.getId());
        if (!moveActivePageToCurrentContact(targetContactId)) {
            invalidate();
            throw new DatabaseException("Cannot read sqlite fields for item: "
                    + dbItem.getId());
        }
        fDao.clearTypesCounter();
        Vector<DatabaseField> databaseFields = new Vector<DatabaseField>();
        dbItem.setContentType("text/x-vcard");

        long contactId = Long.valueOf(dbItem.getId());
        fDao.readAndroidDataToDatabaseField(
                fPeopleActivePageCursor, RawContacts.CONTENT_URI
                        .getLastPathSegment(), databaseFields);
        while ((!fDataActivePageCursor.isAfterLast())
                && (fDataActivePageCursor.getInt(1) <= contactId)) {

            fDao.readAndroidDataToDatabaseField( fDataActivePageCursor,
                    Data.CONTENT_URI.getLastPathSegment(), databaseFields);
            fDataActivePageCursor.moveToNext();
        }

        Utils.appendNameFieldIfNotExists(databaseFields);
        dbItem.setFields(databaseFields);
    }

    /**
     * Sets field 501 to the photo bytes, or sets the photo field to null when the raw contact has
     * no photo.
     */
    public void fillCurrentDatabaseItemWithPhotoField(AndroidDatabaseItem item) {

        long contactId = Long.valueOf(item.getId());

        byte[] photoData = openPhoto(contactId);
        DatabaseField field = null;
        if (photoData != null) {
            field = new DatabaseFieldImpl(501, photoData);

        }
        item.setPhotoField(field);

    }

    /**
     * Used to read the photo of a raw contact.
     *
     * @param contactId
     *            raw contact id
     * @return photo data, null if there is none
     */
    private byte[] openPhoto(long contactId) {

        // Queries the Data row of this raw contact that has the photo MIME type and takes the blob
        // from the first row. A failure while reading is printed and gives null, and the cursor is
        // always closed in the finally block.
        byte[] buffer = null;

        Cursor cursor = fContentResolver.query(
                Data.CONTENT_URI,
                new String[] { Photo.PHOTO },
                Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "='"
                        + Photo.CONTENT_ITEM_TYPE + "'",
                new String[] { String.valueOf(contactId) }, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    buffer = cursor.getBlob(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return buffer;
    }

    /**
     * Returns the version adjustment bits for the favorite and
     * send-to-voicemail flags of the contact at the cursor position.
     *
     * @param contactCursor
     * @return version adjustment
     */
    private int adjustRawContactVersion(Cursor contactCursor) {
        // Returns 0, one bit or both bits. A flag value of 0 adds nothing and any other value sets
        // its bit, read from the cursor's current row.
        int versionAdjustment = 0;
        if (fFavoriteSupported) {
            int favoriteIndex = contactCursor
                    .getColumnIndexOrThrow(RawContacts.STARRED);
            int favoriteFlag = contactCursor.getInt(favoriteIndex);
            if (favoriteFlag != 0) {
                versionAdjustment |= VERSION_ADJUSTMENT_FAVORITE;
            }
        }
        if (fVoicemailSupported) {
            int voicemailIndex = contactCursor
                    .getColumnIndexOrThrow(RawContacts.SEND_TO_VOICEMAIL);
            int voicemailFlag = contactCursor.getInt(voicemailIndex);
            if (voicemailFlag != 0) {
                versionAdjustment |= VERSION_ADJUSTMENT_VOICEMAIL;
            }
        }
        return versionAdjustment;
    }

    /**
     * Lazy init counts with the id-only projection and never deletes; after a plain
     * invalidateActivePage the cursor is still open, so the reset count of 0 is returned.
     */
    public int getTotalItems() {
        if (!isInitialized())
        init(false, true, accountName);
        return fPeopleCount;
    }

    private ContentResolver fContentResolver;

    public void setContentResolver(ContentResolver contentResolver) {
        fContentResolver = contentResolver;
    }

    /**
     * The all-accounts selection, including the contact_id test.
     */
    protected String getAccountsWhereStatement() {
        return fContactsWhereStatement;
    }

    /**
     * Adds the same contact_id test as the main selection, so both paths skip raw contacts that
     * belong to no aggregate contact.
     */
    @TargetApi(5)
    protected String getGoogleAccountWhereStatement(String accName) {
        return RawContacts.ACCOUNT_TYPE + "='" + GOOGLE_ACCOUNT_TYPE + "' and "
                + RawContacts.ACCOUNT_NAME + "='"+escapeQuotes(accName)+"'"
                + " and " + RawContacts.CONTACT_ID + " is not null";
    }

}
