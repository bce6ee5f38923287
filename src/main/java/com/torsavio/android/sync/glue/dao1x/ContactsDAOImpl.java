/*
 * Stores and reads contacts in Android's legacy Contacts provider for a SyncML sync engine,
 * translating between numbered DatabaseField values and provider rows through the mapping held by
 * MappingProcessor. Writes go through add or replace, then updateNativeItem, which gathers values
 * per table in an AndroidValues and hands them to updateAndroidValues; replace first wipes the
 * person's supported data so inserted rows do not pile up. Reads must start with initNativeEnum,
 * which opens a people cursor and one cursor per mapped table, after which repeated
 * getNextDatabaseItem calls merge those cursors by person id until null comes back. typesCounter
 * caps how many fields of each id go into one item.
 */
package com.torsavio.android.sync.glue.dao1x;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

import com.torsavio.android.LangUtils.LangUtils;
import com.torsavio.android.dsp.log.Log;
import com.torsavio.android.dsp.log.LogImpl;
import com.torsavio.android.sync.glue.dao.AccountToSync;
import com.torsavio.android.sync.glue.dao.AndroidDAO;
import com.torsavio.android.sync.glue.database.AndroidDatabaseItem;
import com.torsavio.android.sync.glue.utils.Utils;
import com.torsavio.syncml.sdk.database.DatabaseField;
import com.torsavio.syncml.sdk.database.DatabaseFieldImpl;
import com.torsavio.syncml.sdk.database.DatabaseItem;
import com.torsavio.syncml.sdk.database.DatabaseSupportedField;
import com.torsavio.syncml.sdk.database.ItemNotFoundException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * The android.provider.Contacts classes used throughout are deprecated platform APIs, hence the
 * suppression.
 */
@SuppressWarnings("deprecation")
public class ContactsDAOImpl implements AndroidDAO {

    /**
     * Rows of the People table ordered by _id; open between initNativeEnum and destroyNativeEnum
     * and null otherwise, and null makes getNextDatabaseItem return null.
     */
    private Cursor peopleCursor;
    /**
     * One cursor per mapped table name, each ordered by person, that getNextDatabaseItem advances
     * in step with peopleCursor; initNativeEnum builds a new map each time.
     */
    private HashMap<String, Cursor> dataCursors;
    private ContentResolver contentResolver;

    /**
     * Table names taken from the mapping; the projection and URI maps below are keyed by these
     * same names.
     */
    private Collection<String> tableNames;
    /**
     * Content URI per table name, filled once in the constructor and used to open the data
     * cursors.
     */
    private HashMap<String, Uri> tableUris;
    private HashMap<String, String[]> tableProjections;

    /**
     * Counts, for the item being read, how many fields of each field id were already added;
     * isDatabaseFieldLimitReached compares it with the mapping's per-id limit. getNextDatabaseItem
     * replaces it with a fresh map for every item.
     */
    private HashMap<Integer, Integer> typesCounter;
    /**
     * Fields collected for the item currently being read; rebuilt for each item.
     */
    List<DatabaseField> dbFieldsList;

    protected Log log = LogImpl.getInstance();
    private static final String LOG_TAG = ContactsDAOImpl.class.getSimpleName();

    /**
     * Minimal projection used only to test whether a person row exists.
     */
    private static final String[] PEOPLE_ID_PROJECTION = new String[] {
            "_id"
    };

    /**
     * setTableNames must run before setTableProjections and setTableUris, because both loop over
     * tableNames.
     */
    public ContactsDAOImpl(Context context) {
        log.logDebug(LOG_TAG, "ContactsDAOImpl(Context context)");
        setContentResolver(context.getContentResolver());
        typesCounter = new HashMap<Integer, Integer>();
        setTableNames();
        setTableProjections();
        setTableUris();
    }

    @Override
    public void add(Vector<DatabaseItem> databaseItems) {
    }

    @Override
    public void deleteNativeItem(String nativeItem) {
        log.logDebug(LOG_TAG, "deleteNativeItem(String id)");
        // The id string is appended to the People URI as given, without parsing it as a number.
        Uri uri = Uri.withAppendedPath(Contacts.People.CONTENT_URI, nativeItem);
        contentResolver.delete(uri, null, null);
    }

    @Override
    public void fillCurrentDatabaseItem(AndroidDatabaseItem currentDatabaseItem) {
    }

    @Override
    public void fillCurrentDatabaseItemWithPhotoField(AndroidDatabaseItem currentDatabaseItem) {
    }

    /**
     * Throws ItemNotFoundException when no People row has this id. Otherwise supported data is
     * cleared before writing, because phones, contact methods and organizations are written as new
     * inserted rows; without the clear every replace would add duplicates. Returns the same
     * dbItem, whose id updateNativeItem has set.
     */
    @Override
    public DatabaseItem replace(String nativeItem, DatabaseItem dbItem) throws ItemNotFoundException {
        log.logDebug(LOG_TAG, "DatabaseItem replace(String id, DatabaseItem dbItem)");

        Uri nativePersonUri = getNativeItem(nativeItem);
        if (nativePersonUri == null) {
            throw new ItemNotFoundException();
        }
        clearNativeItem(nativePersonUri);
        updateNativeItem(nativePersonUri, dbItem);
        return dbItem;
    }

    @Override
    public void replace(Vector<DatabaseItem> databaseItems) {
    }

    /**
     * Inserts an empty People row to obtain its URI, then writes every field under it; the
     * returned object is itemToAdd with its id set to the new row's id.
     */
    @Override
    public DatabaseItem add(DatabaseItem itemToAdd) {
        log.logDebug(LOG_TAG, "add(DatabaseItem dbItem)");
        Uri nativeItemUri = createNativeItem();
        updateNativeItem(nativeItemUri, itemToAdd);
        return itemToAdd;
    }

    /**
     * Resets every People column the mapping reads, taken from the projection for table name "",
     * and then deletes the supported rows in the four child tables.
     */
    protected void clearNativeItem(Uri nativeItem) {
        log.logDebug(LOG_TAG, "clearNativeItem(Uri nativeItem)");
        ContentValues values = new ContentValues();
        for (String column : MappingProcessor.getInstance().getTableProjection("")) {
            // starred and send_to_voicemail are set to 0 instead of null; every other column
            // becomes null.
            if (column.equals("starred") || column.equals("send_to_voicemail"))
                values.put(column, 0);
            else
                values.put(column, (String) null);
        }
        contentResolver.update(nativeItem, values, null, null);
        clearSupportedPhoneFields(nativeItem);
        clearSupportedContactMethodsFields(nativeItem);
        clearSupportedOrganizationFields(nativeItem);
        clearSupportedGroupsFields(nativeItem);
    }

    /**
     * Each clear method passes the person-relative directory for listing rows and the table's
     * top-level URI for deleting single rows by id; the three methods below follow the same
     * pattern.
     */
    protected void clearSupportedPhoneFields(Uri nativeItem) {
        log.logDebug(LOG_TAG, "clearSupportedPhoneFields(Uri nativeItem)");
        Uri phonesUri = Uri.withAppendedPath(nativeItem, "phones");
        deleteContentDirectory(phonesUri, Contacts.Phones.CONTENT_URI, "phones");
    }

    protected void clearSupportedContactMethodsFields(Uri nativeItem) {
        log.logDebug(LOG_TAG, "clearSupportedContactMethodsFields(Uri nativeItem)");
        Uri contact_methodsUri = Uri.withAppendedPath(nativeItem, "contact_methods");
        deleteContentDirectory(contact_methodsUri, Contacts.ContactMethods.CONTENT_URI, "contact_methods");
    }

    protected void clearSupportedOrganizationFields(Uri nativeItem) {
        log.logDebug(LOG_TAG, "clearSupportedOrganizationFields(Uri nativeItem)");
        Uri organizationsUri = Uri.withAppendedPath(nativeItem, "organizations");
        deleteContentDirectory(organizationsUri, Contacts.Organizations.CONTENT_URI, "organizations");
    }

    protected void clearSupportedGroupsFields(Uri nativeItem) {
        log.logDebug(LOG_TAG, "clearSupportedGroupsFields(Uri nativeItem)");
        Uri groupsUri = Uri.withAppendedPath(nativeItem, "groupmembership");
        deleteContentDirectory(groupsUri, Contacts.GroupMembership.CONTENT_URI, "groupmembership");
    }

    @Override
    public void clear() {
        // Deletes every People row, since the selection is null.
        log.logDebug(LOG_TAG, "clear()");
        contentResolver.delete(Contacts.People.CONTENT_URI, null, null);
    }

    @Override
    public void close() {
        // Only releases enumeration cursors; the resolver stays usable for writes.
        destroyNativeEnum();
    }

    @Override
    public void delete(Vector<DatabaseItem> databaseItems) {
    }

    /**
     * Walks the fields from last to first. People values and the single organizations row each
     * share one ContentValues, so when two fields map to one column the one earlier in the vector
     * is put last and wins. Example: fields [A, B] both mapped to the same People column; B is put
     * first, then A overwrites it.
     */
    protected void updateNativeItem(Uri nativeItem, DatabaseItem dbItem) {
        log.logDebug(LOG_TAG, "updateNativeItem(Uri nativeItem, DatabaseItem dbItem)");
        Vector<DatabaseField> dbFields = dbItem.getFields();
        AndroidValues androidValues = new AndroidValues();
        for (int i = dbFields.size() - 1; i >= 0; i--) {
            DatabaseField dbField = dbFields.elementAt(i);
            fillAndroidValues(dbField, androidValues);
        }

        updateAndroidValues(nativeItem, androidValues);
        ((AndroidDatabaseItem) dbItem).setId(getNativeItemId(nativeItem));
    }

    /**
     * Utils.convertDatabaseFieldToWrite may turn one field into several, each looked up by field
     * id in the mapping. The loop stops at the first converted field that has no mapping item, and
     * right after the first one stored in People or organizations; it only continues past fields
     * routed to other child tables.
     */
    private void fillAndroidValues(DatabaseField dbField, AndroidValues androidValues) {
        log.logDebug(LOG_TAG, "fillAndroidValues(DatabaseField dbField, AndroidValues androidValues)");
        List<DatabaseField> listDBFeilds = null;
        listDBFeilds = Utils.convertDatabaseFieldToWrite(dbField);
        for (DatabaseField indbField : listDBFeilds) {
            int dbFieldId = indbField.getId();
            AndroidDBMappingItem androidDBMappingItem = MappingProcessor.getInstance()
                    .convertFieldIdToAndroidDBMappingItem(dbFieldId);
            if (androidDBMappingItem == null)
                break;
            else if (LangUtils.isEmpty(androidDBMappingItem.getTable())) {
                androidValues.getPeopleValues().put(androidDBMappingItem.getDataColumnName(),
                        (String) indbField.getValue());
                break;
            }
            else if (androidDBMappingItem.getTable().equals("organizations")) {
                // Organizations gets at most one row per write, so the value and the mapping's
                // type go into one shared ContentValues.
                androidValues.getOrganizationsValues().put(androidDBMappingItem.getDataColumnName(),
                        (String) indbField.getValue());
                androidValues.getOrganizationsValues()
                        .put("type", androidDBMappingItem.getType());
                break;
            }
            else {
                // Each child-table field gets its own ContentValues, so it becomes a separate
                // inserted row. NO_VALUE marks a kind, type or aux the mapping leaves unset, and
                // those keys are omitted.
                ContentValues cv = new ContentValues();
                if (!LangUtils.isEmpty(androidDBMappingItem.getDataColumnName()))
                    cv.put(androidDBMappingItem.getDataColumnName(), (String) indbField.getValue());
                if (androidDBMappingItem.getKind() != MappingProcessor.NO_VALUE)
                    cv.put("kind", androidDBMappingItem.getKind());
                if (androidDBMappingItem.getType() != MappingProcessor.NO_VALUE)
                    cv.put("type", androidDBMappingItem.getType());
                if (androidDBMappingItem.getAux() != MappingProcessor.NO_VALUE)
                    cv.put("aux_data", Contacts.ContactMethods.encodePredefinedImProtocol(androidDBMappingItem.getAux()));
                // A table other than the three named here leaves cv unused, so the field is not
                // written.
                if (androidDBMappingItem.getTable().equals("phones")) {
                    androidValues.getPhonesValuesList().add(cv);
                }
                else if (androidDBMappingItem.getTable().equals("contact_methods")) {
                    androidValues.getMethodsValuesList().add(cv);
                }
                else if (androidDBMappingItem.getTable().equals("groupmembership")) {
                    androidValues.getGroupsValuesList().add(cv);
                }
            }
        }
    }

    private void updateAndroidValues(Uri nativeItem, AndroidValues androidValues) {
        // People values update the existing row, organizations is one insert, and phones and
        // contact methods each go in one bulkInsert under the person's directory. Empty
        // collections cause no provider call.
        log.logDebug(LOG_TAG, "updateAndroidValues(Uri nativeItem, AndroidValues androidValues)");
        // People
        if (androidValues.getPeopleValues().size() > 0)
            contentResolver.update(nativeItem, androidValues.getPeopleValues(), null, null);
        // Organizations
        if (androidValues.getOrganizationsValues().size() > 0) {
            Uri orgsUri = Uri.withAppendedPath(nativeItem, "organizations");
            contentResolver.insert(orgsUri, androidValues.getOrganizationsValues());
        }
        // Phones
        if (androidValues.getPhonesValuesList().size() > 0) {
            Uri phonesUri = Uri.withAppendedPath(nativeItem, "phones");
            contentResolver.bulkInsert(phonesUri,
                    androidValues.getPhonesValuesList().toArray(new ContentValues[androidValues.getPhonesValuesList().size()]));
        }
        // Contact methods
        if (androidValues.getMethodsValuesList().size() > 0) {
            Uri contactMethodsUri = Uri.withAppendedPath(nativeItem, "contact_methods");
            contentResolver.bulkInsert(
                    contactMethodsUri,
                    androidValues.getMethodsValuesList().toArray(
                            new ContentValues[androidValues.getMethodsValuesList().size()]));
        }
        // Groups
        if (androidValues.getGroupsValuesList().size() > 0) {
            for (ContentValues inGroupValues : androidValues.getGroupsValuesList()) {
                // Each group row is resolved by name: an existing group id is reused, otherwise a
                // group is created from the same values, and the person is then added to that
                // group.
                int groupID = checkIfGroupExists(inGroupValues);
                if (groupID == 0)
                    groupID = createGroup(inGroupValues);
                // The person id comes from nativeItem's last segment, parsed back from its string
                // form.
                Contacts.People.addToGroup(contentResolver, new Integer(getNativeItemId(nativeItem)).intValue(), groupID);
            }
        }
    }

    private int createGroup(ContentValues inGroupValues) {
        log.logDebug(LOG_TAG, "createGroup(ContentValues cv)");
        // Inserts the row's values into Groups and parses the new group's id from the returned
        // URI.
        Uri newGroupUri = contentResolver.insert(Contacts.Groups.CONTENT_URI, inGroupValues);
        return new Integer(getNativeItemId(newGroupUri)).intValue();
    }

    /**
     * Looks up a group whose name equals the row's name value and returns the first projected
     * column of the first match, or 0 when nothing matches or the query returns null;
     * updateAndroidValues treats 0 as not found. The cursor is closed in finally even if reading
     * throws.
     */
    private int checkIfGroupExists(ContentValues itemValues) {
        log.logDebug(LOG_TAG, "checkIfGroupExists(ContentValues cv)");
        int groupExists = 0;
        String groupTitle = (String) itemValues.get("name");
        Cursor iCursor = null;
        String whereClause = "name=?";
        String whereArgs[] = new String[] {
                groupTitle
        };
        String[] projection = Utils.addIDtoProjection(new String[] {});
        iCursor = contentResolver.query(Contacts.Groups.CONTENT_URI, projection, whereClause, whereArgs, null);
        if (iCursor != null) {
            try {
                if (iCursor.moveToFirst()) {
                    groupExists = iCursor.getInt(0);
                }
            }
            finally {
                iCursor.close();
            }
        }
        return groupExists;
    }

    @Override
    public void initNativeEnum(boolean proccessPictures, boolean processImages) {
        log.logDebug(LOG_TAG, "initNativeEnum()");
        // Closes any earlier enumeration first so its cursors are released before new ones are
        // opened.
        destroyNativeEnum();
        dbFieldsList = new ArrayList<DatabaseField>();
        dataCursors = new HashMap<String, Cursor>();

        // People are ordered by _id and each data cursor by person, with the person column added
        // to its projection; getNextDatabaseItem's merge depends on both orderings.
        peopleCursor = contentResolver.query(Contacts.People.CONTENT_URI,
                Utils.addIDtoProjection(MappingProcessor.getInstance().getTableProjection("")), null, null,
                "_id");

        for (String tableName : tableNames) {
            Cursor dataCursor = contentResolver.query(tableUris.get(tableName),
                    Utils.addPersonIDtoProjection(tableProjections.get(tableName)), null, null, "person");
            dataCursors.put(tableName, dataCursor);
        }

        typesCounter.clear();
    }

    /**
     * Same setup as the boolean overload.
     */
    public void initNativeEnum(String edgeId) {
        log.logDebug(LOG_TAG, "initNativeEnum()");
        destroyNativeEnum();
        dbFieldsList = new ArrayList<DatabaseField>();
        dataCursors = new HashMap<String, Cursor>();

        peopleCursor = contentResolver.query(Contacts.People.CONTENT_URI,
                Utils.addIDtoProjection(MappingProcessor.getInstance().getTableProjection("")), null, null,
                "_id");

        for (String tableName : tableNames) {
            Cursor dataCursor = contentResolver.query(tableUris.get(tableName),
                    Utils.addPersonIDtoProjection(tableProjections.get(tableName)), null, null, "person");
            dataCursors.put(tableName, dataCursor);
        }

        typesCounter.clear();
    }

    protected String getNativeItemId(Uri nativeItem) {
        log.logDebug(LOG_TAG, "getNativeItemId(Uri nativeItem)");
        // Parses the trailing numeric segment of the URI and narrows it to int before formatting
        // it as a string.
        String itemID = Utils.intToString((int) ContentUris.parseId(nativeItem));
        return itemID;
    }

    /**
     * Returns the person's URI only when querying it yields a row, otherwise null; replace turns
     * null into ItemNotFoundException.
     */
    protected Uri getNativeItem(String nativeItemId) {
        log.logDebug(LOG_TAG, "getNativeItem(String id)");
        Uri result = null;
        Uri uri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, Utils.stringToInt(nativeItemId));
        Cursor iCursor = contentResolver.query(uri, PEOPLE_ID_PROJECTION, null, null, null);
        if (iCursor.moveToFirst())
            result = uri;
        iCursor.close();
        return result;
    }

    protected Uri createNativeItem() {
        log.logDebug(LOG_TAG, "createNativeItem()");
        // Inserts a People row with no values; the returned URI identifies the new person for
        // updateNativeItem.
        return contentResolver.insert(Contacts.People.CONTENT_URI, new ContentValues());
    }

    /**
     * Lists the person's rows through relativeURI with the table's mapped columns plus the id,
     * reads each row's id from the first projected column, and deletes through absoluteURI only
     * rows that checkIsSupportedAndroidData matches. Rows whose columns, kind and type have no
     * mapping are kept, so a replace leaves such data in place.
     */
    protected void deleteContentDirectory(Uri relativeURI, Uri absoluteURI, String tableName) {
        log.logDebug(LOG_TAG, "deleteContentDirectory(Uri relativeUri, Uri absoluteUri, String table)");
        String[] projection = Utils.addIDtoProjection(MappingProcessor.getInstance().getTableProjection(tableName));
        Cursor cursor = contentResolver.query(relativeURI, projection, null, null, null);
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
            if (checkIsSupportedAndroidData(cursor, tableName)) {
                Uri itemToDelete = ContentUris.withAppendedId(absoluteURI, id);
                contentResolver.delete(itemToDelete, null, null);
            }
        }
        cursor.close();
    }

    @Override
    public AccountToSync getWriteAccount() {
        // Builds an AccountToSync from two nulls and two false flags.
        AccountToSync ret = new AccountToSync(null, null, false, false);
        return ret;
    }

    /**
     * These three getters find the column by name, and getColumnIndexOrThrow throws
     * IllegalArgumentException when the cursor lacks it.
     */
    protected String getNativeItemStringValue(Cursor cursor, String fieldName) {
        log.logDebug(LOG_TAG, "getNativeItemStringValue(Cursor cursor, String columnName)");
        return cursor.getString(cursor.getColumnIndexOrThrow(fieldName));
    }

    protected long getNativeItemLongValue(Cursor cursor, String fieldName) {
        log.logDebug(LOG_TAG, "getNativeItemLongValue(Cursor cursor, String columnName)");
        return cursor.getLong(cursor.getColumnIndexOrThrow(fieldName));
    }

    protected int getNativeItemIntValue(Cursor cursor, String fieldName) {
        log.logDebug(LOG_TAG, "getNativeItemIntValue(Cursor cursor, String columnName)");
        return cursor.getInt(cursor.getColumnIndexOrThrow(fieldName));
    }

    /**
     * Returns the next person as a vCard-typed item, or null once the people cursor is exhausted
     * or no enumeration is open. On the first null it closes all cursors, and later calls keep
     * returning null.
     */
    @Override
    public AndroidDatabaseItem getNextDatabaseItem() {
        log.logDebug(LOG_TAG, "getNextDatabaseItem()");
        AndroidDatabaseItem androidDatabaseItem = null;
        typesCounter = new HashMap<Integer, Integer>();
        if (peopleCursor != null) {
            if (peopleCursor.moveToNext()) {
                dbFieldsList = new ArrayList<DatabaseField>();
                androidDatabaseItem = new AndroidDatabaseItem();
                androidDatabaseItem.setContentType("text/x-vcard");
                int nativeItemId = getNativeItemIntValue(peopleCursor, "_id");
                androidDatabaseItem.setId(Utils.intToString(nativeItemId));
                log.logDebug(LOG_TAG, "id is %s ", androidDatabaseItem.getId());
                // Table name "" selects the People mappings for the person's own columns.
                readAndroidDataToDatabaseField(peopleCursor, dbFieldsList, "");
                for (String tableName : tableNames) {
                    Cursor cursor = dataCursors.get(tableName);
                    // data cursors are sorted by person, so stop at the first row of the next person
                    while (cursor.moveToNext()) {
                        // Stepping back leaves the next person's first row for the following call,
                        // and rows with a smaller person id are passed over. Example: people 3 and
                        // 5, phones for persons 3, 3, 5; item 3 reads two phone rows, meets 5 and
                        // steps back, and item 5 then reads the last row.
                        if (getNativeItemLongValue(cursor, "person") > nativeItemId) {
                            cursor.moveToPrevious();
                            break;
                        }
                        else if (getNativeItemLongValue(cursor, "person") == nativeItemId) {
                            readAndroidDataToDatabaseField(cursor, dbFieldsList, tableName);
                        }
                    }
                }
                // Copies the collected fields into a new Vector for the item.
                androidDatabaseItem.setFields(new Vector<DatabaseField>(dbFieldsList));
            }
            if (androidDatabaseItem == null)
                destroyNativeEnum();
        }
        return androidDatabaseItem;
    }

    /**
     * Same merge as the no-argument overload.
     */
    public AndroidDatabaseItem getNextDatabaseItem(String edgeId) {

        log.logDebug(LOG_TAG, "getNextDatabaseItem()");
        AndroidDatabaseItem androidDatabaseItem = null;
        typesCounter = new HashMap<Integer, Integer>();
        if (peopleCursor != null) {
            if (peopleCursor.moveToNext()) {
                dbFieldsList = new ArrayList<DatabaseField>();
                androidDatabaseItem = new AndroidDatabaseItem();
                androidDatabaseItem.setContentType("text/x-vcard");
                int nativeItemId = getNativeItemIntValue(peopleCursor, "_id");
                androidDatabaseItem.setId(Utils.intToString(nativeItemId));
                log.logDebug(LOG_TAG, "id:" + androidDatabaseItem.getId());
                readAndroidDataToDatabaseField(peopleCursor, dbFieldsList, "");
                for (String tableName : tableNames) {
                    Cursor cursor = dataCursors.get(tableName);
                    while (cursor.moveToNext()) {
                        if (getNativeItemLongValue(cursor, "person") > nativeItemId) {
                            cursor.moveToPrevious();
                            break;
                        }
                        else if (getNativeItemLongValue(cursor, "person") == nativeItemId) {
                            readAndroidDataToDatabaseField(cursor, dbFieldsList, tableName);
                        }
                    }
                }
                androidDatabaseItem.setFields(new Vector<DatabaseField>(dbFieldsList));
            }
            if (androidDatabaseItem == null)
                destroyNativeEnum();
        }
        return androidDatabaseItem;
    }

    @Override
    public AndroidDatabaseItem getNextDatabaseItemWithoutFields() {
        // Delegates to getNextDatabaseItem, so every field is still read.
        return getNextDatabaseItem();
    }

    @Override
    public int getTotalItems() {
        return 0;
    }

    public int getTotalItems(String edgeId) {
        return 0;
    }

    @Override
    public boolean isUsingUtcDates() {
        return false;
    }

    @Override
    public void open(String nativeItemId) {
    }

    @Override
    public int getMaxItemSize() {
        // Fixed size limit reported to the sync engine.
        return 100000;
    }

    private void setTableNames() {
        log.logDebug(LOG_TAG, "setTableNames()");
        // Called first by the constructor, since the two setters below iterate the names it
        // stores.
        tableNames = MappingProcessor.getInstance().getTableNames();
    }

    private void setTableProjections() {
        log.logDebug(LOG_TAG, "setTableProjections()");
        tableProjections = new HashMap<String, String[]>();
        for (String table : tableNames) {
            // Each table's projection comes from the mapping, so only mapped columns are read.
            String[] projection = MappingProcessor.getInstance().getTableProjection(table);
            tableProjections.put(table, projection);
        }
    }

    private void setTableUris() {
        log.logDebug(LOG_TAG, "setTableUris()");
        tableUris = new HashMap<String, Uri>();
        for (String table : tableNames) {
            // Utils.tableNameToContentUri turns each mapped table name into the URI its data
            // cursor queries.
            Uri tableUri = Utils.tableNameToContentUri(table);
            tableUris.put(table, tableUri);
        }
    }

    /**
     * kind, type and aux_data are not turned into fields; they select which mapping item applies
     * to each remaining column. Every other column, id and person included, is looked up by table,
     * column name, kind, type and aux; columns without a mapping, with id -1 or with an empty
     * value produce nothing. Accepted values go through Utils.convertDatabaseFieldToRead and then
     * addDatabaseField, which applies the per-id limits.
     */
    protected void readAndroidDataToDatabaseField(Cursor cursor, List<DatabaseField> dbFieldsList, String tableNameToFind) {
        log.logDebug(LOG_TAG,
                "readAndroidDataToDatabaseField(Cursor cursor, List<DatabaseField> dbFieldsList,String tableName)");
        HashMap<String, String> androidFields = new HashMap<String, String>();
        // -1 stands for absent or unparsable in all three selectors.
        int kind = -1;
        int type = -1;
        int aux_data = -1;
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            if ("kind".equals(cursor.getColumnName(i))) {
                String strKind = cursor.getString(i);
                if (!LangUtils.isEmpty(strKind)) {
                    // If parsing throws IllegalArgumentException the kind stays -1; type below is
                    // handled the same way.
                    try {
                        kind = Utils.stringToInt(strKind);
                    }
                    catch (IllegalArgumentException ex) {
                        kind = -1;
                    }
                }
            }
            else if ("type".equals(cursor.getColumnName(i))) {
                String strType = cursor.getString(i);
                if (!LangUtils.isEmpty(strType)) {
                    try {
                        type = Utils.stringToInt(strType);
                    }
                    catch (IllegalArgumentException ex) {
                        type = -1;
                    }
                }
            }
            else if ("aux_data".equals(cursor.getColumnName(i))) {
                String auxData = cursor.getString(i);
                try {
                    // Only an Integer result is used, so any other decoded value, or any
                    // exception, leaves aux_data at -1.
                    Object auxObject = Contacts.ContactMethods.decodeImProtocol(auxData);
                    if (auxObject instanceof Integer) {
                        aux_data = ((Integer) auxObject).intValue();
                    }
                }
                catch (Exception e) {
                }
            }
            else {
                String androidColumnName = cursor.getColumnName(i);
                String androidValue = cursor.getString(i);
                androidFields.put(androidColumnName, androidValue);
            }
        }
        // Columns are visited in HashMap order, so when several map to one field id near its
        // limit, which values are kept follows that order.
        for (String columnKey : androidFields.keySet()) {
            AndroidDBMappingItem mappingItem = null;
            mappingItem = MappingProcessor.getInstance().findDbMappingItem(tableNameToFind, columnKey, kind, type,
                    aux_data);
            if (mappingItem != null) {
                int dbFieldId = mappingItem.getId();
                DatabaseField dbField = Utils.convertDatabaseFieldToRead(new DatabaseFieldImpl(dbFieldId, androidFields
                        .get(columnKey)));
                if ((dbFieldId != -1) && (!LangUtils.isEmpty(androidFields.get(columnKey)))) {
                    addDatabaseField(dbFieldsList, dbField);
                }
            }
        }
    }

    /**
     * The limit is checked before merging, and for field 9 the count rises only when the vector
     * field is first created. So with a limit of 1 the second value for 9 is refused, while a
     * limit of 0 lets every value in.
     */
    private void addDatabaseField(List<DatabaseField> dbFieldsList, DatabaseField databaseField) {
        if (!isDatabaseFieldLimitReached(databaseField.getId())) {
            // values of field 9 are collected into a single vector field
            if (databaseField.getId() == 9) {
                boolean isFound = false;
                for (DatabaseField dbField : dbFieldsList) {
                    if (dbField.getId() == 9) {
                        @SuppressWarnings("unchecked")
                        Vector<String> prevVector = (Vector<String>) dbField.getValue();
                        prevVector.add((String) databaseField.getValue());
                        isFound = true;
                        break;
                    }
                }
                if (isFound == false) {
                    Vector<String> emails = new Vector<String>();
                    emails.add((String) databaseField.getValue());
                    dbFieldsList.add(new DatabaseFieldImpl(9, emails));
                    incrementTypeCount(9);
                }
            }
            else {
                dbFieldsList.add(databaseField);
                incrementTypeCount(databaseField.getId());
            }
        }
    }

    /**
     * Starts a missing id at 1, otherwise adds one.
     */
    private void incrementTypeCount(int fieldId) {
        if (typesCounter.containsKey(fieldId) == false)
            typesCounter.put(fieldId, 1);
        else
            typesCounter.put(fieldId, typesCounter.get(fieldId) + 1);
    }

    /**
     * A limit of -1 rejects every field with that id, 0 means unlimited, and any other limit n
     * allows n fields per item. Example: limit 2 with two already counted gives 2 >= 2, so the
     * third is refused.
     */
    private boolean isDatabaseFieldLimitReached(int dbFieldId) {
        int limitForRecord = MappingProcessor.getInstance().getTypeLimit(dbFieldId);
        int prevCounter = 0;
        if (typesCounter.containsKey(dbFieldId))
            prevCounter = typesCounter.get(dbFieldId);
        if (limitForRecord == -1)
            return true;
        else if ((prevCounter >= limitForRecord) && (limitForRecord != 0))
            return true;
        else
            return false;
    }

    /**
     * Parses kind and type like readAndroidDataToDatabaseField, but aux_data is kept as an
     * ordinary column and not used to select the mapping. Returns true as soon as any column has a
     * mapping item; values are not checked for emptiness.
     */
    protected boolean checkIsSupportedAndroidData(Cursor cursor, String tableNameToFind) {
        log.logDebug(LOG_TAG, "checkIsSupportedAndroidData(Cursor cursor, String tableName)");
        HashMap<String, String> androidFields = new HashMap<String, String>();
        int kind = -1;
        int type = -1;
        boolean isSupported = false;
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            if ("kind".equals(cursor.getColumnName(i))) {
                String strKind = cursor.getString(i);
                if (!LangUtils.isEmpty(strKind)) {
                    try {
                        kind = Utils.stringToInt(strKind);
                    }
                    catch (IllegalArgumentException ex) {
                        kind = -1;
                    }
                }
            }
            else if ("type".equals(cursor.getColumnName(i))) {
                String strType = cursor.getString(i);
                if (!LangUtils.isEmpty(strType)) {
                    try {
                        type = Utils.stringToInt(strType);
                    }
                    catch (IllegalArgumentException ex) {
                        type = -1;
                    }
                }
            }
            else {
                String androidColumnName = cursor.getColumnName(i);
                String androidValue = cursor.getString(i);
                androidFields.put(androidColumnName, androidValue);
            }
        }
        for (String columnKey : androidFields.keySet()) {
            AndroidDBMappingItem dbMappingItem = null;
            dbMappingItem = MappingProcessor.getInstance().findDbMappingItem(tableNameToFind, columnKey, kind, type);
            if (dbMappingItem != null) {
                isSupported = true;
                break;
            }
        }

        return isSupported;
    }

    /**
     * Skips null values; any other value is appended as a new field without a limit check.
     */
    protected void addDatabaseField(Vector<DatabaseField> dbFields, int dbFieldId, Object dbFieldValue) {
        log.logDebug(LOG_TAG, "addDatabaseField(Vector<DatabaseField> dbFields, int dbFieldId,Object dbFieldValue)");
        if (dbFieldValue != null) {
            DatabaseField dbField = new DatabaseFieldImpl(dbFieldId, dbFieldValue);
            dbFields.addElement(dbField);
        }
    }

    /**
     * Nulling peopleCursor ends the enumeration; the data cursors are closed but stay in the map
     * until initNativeEnum replaces it.
     */
    protected void destroyNativeEnum() {
        log.logDebug(LOG_TAG, "destroyNativeEnum()");
        if (peopleCursor != null) {
            peopleCursor.close();
            peopleCursor = null;
        }

        if (dataCursors != null && dataCursors.size() > 0) {
            for (Cursor dataCursor : dataCursors.values()) {
                if (dataCursor != null) {
                    dataCursor.close();
                }
            }
        }
    }

    protected ContentResolver getContentResolver() {
        log.logDebug(LOG_TAG, "getContentResolver()");
        return contentResolver;
    }

    /**
     * Set once by the constructor; every provider read and write goes through this resolver.
     */
    protected void setContentResolver(ContentResolver value) {
        log.logDebug(LOG_TAG, "setContentResolver(ContentResolver contentResolver)");
        contentResolver = value;
    }

    /**
     * Emits one supported field per mapping item, so an id that several mapping items share
     * appears once for each. Ids 1, 8, 86 and 87 differ from the rest only in the fourth
     * constructor argument, 1 instead of 0.
     */
    @Override
    public Vector<DatabaseSupportedField> getSupportedFields() {
        log.logDebug(LOG_TAG, "getSupportedFields()");
        Vector<DatabaseSupportedField> dbFields = new Vector<DatabaseSupportedField>();
        for (AndroidDBMappingItem mappingItem : MappingProcessor.getInstance().getAllItems()) {

            int itemId = mappingItem.getId();
            switch (itemId) {
            case 1:
                dbFields.addElement(new DatabaseSupportedField(itemId, new int[0], 0, 1, true));
                break;
            case 8:
                dbFields.addElement(new DatabaseSupportedField(itemId, new int[0], 0, 1, true));
                break;
            case 86:
                dbFields.addElement(new DatabaseSupportedField(itemId, new int[0], 0, 1, true));
                break;
            case 87:
                dbFields.addElement(new DatabaseSupportedField(itemId, new int[0], 0, 1, true));
                break;
            default:
                dbFields.addElement(new DatabaseSupportedField(itemId, new int[0], 0, 0, true));
                break;
            }
        }
        return dbFields;
    }

}
