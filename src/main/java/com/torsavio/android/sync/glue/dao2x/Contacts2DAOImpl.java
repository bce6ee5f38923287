package com.torsavio.android.sync.glue.dao2x;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.torsavio.android.dsp.log.Log;
import com.torsavio.android.dsp.log.LogImpl;
import com.torsavio.android.sync.glue.dao.AccountToSync;
import com.torsavio.android.sync.glue.dao.AndroidDAO;
import com.torsavio.android.sync.glue.database.AndroidDatabaseItem;
import com.torsavio.android.sync.glue.utils.Utils;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.syncml.sdk.database.DatabaseException;
import com.torsavio.syncml.sdk.database.DatabaseField;
import com.torsavio.syncml.sdk.database.DatabaseFieldImpl;
import com.torsavio.syncml.sdk.database.DatabaseItem;
import com.torsavio.syncml.sdk.database.DatabaseSupportedField;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The contacts DAO over ContactsContract (API 2.x): raw contacts of the write account with their
 * data rows, mapped to and from sync fields by MappingProcessor2. Contacts are read page by page
 * through PeoplePagedCursor; adds, replaces and deletes go to the provider as batches.
 */
public class Contacts2DAOImpl implements AndroidDAO {

    private static final String LOG_TAG = Contacts2DAOImpl.class.getSimpleName();
    private static final String RAW_CONTACTS_TABLE = RawContacts.CONTENT_URI.getLastPathSegment();

    private final MappingProcessor2 fMappingProcessor;
    private final PeoplePagedCursor fCursor;
    private final Context fAndroidContext;
    private ContentResolver fContentResolver;
    private AccountToSync fWriteAccount;
    private String fAccountName;
    private final Log log;

    public Contacts2DAOImpl(BundleContext context) {
        log = LogImpl.getInstance();
        fAndroidContext = (Context) context.getService(Context.class.getName());
        fContentResolver = fAndroidContext.getContentResolver();
        fMappingProcessor = (MappingProcessor2) context.getService(MappingProcessor2.class.getName());
        ServiceReference ref = context.getServiceReference(AndroidDAO.class.getName());
        Object pageSize = ref == null ? null : ref.getProperty("pageSize");
        fCursor = new PeoplePagedCursor(fMappingProcessor, this,
                pageSize instanceof Integer ? (Integer) pageSize : 100, context);
        fCursor.setContentResolver(fContentResolver);
    }

    /** Kept for the paged cursor, which resets it before each contact; fields carry their own type. */
    public void clearTypesCounter() {
    }

    /**
     * Appends the sync fields that the current row of a raw_contacts or data cursor holds: each
     * mapped item of the row's table (and, for data, mime type and type value) gives one field.
     */
    public void readAndroidDataToDatabaseField(Cursor cursor, String table, Vector<DatabaseField> fields) {
        boolean rawContact = RAW_CONTACTS_TABLE.equals(table);
        String mimetype = rawContact ? null : cursor.getString(cursor.getColumnIndexOrThrow(Data.MIMETYPE));
        for (AndroidDBMappingItem2 item : fMappingProcessor.getAllItems()) {
            if (!table.equals(item.getTable()) || (!rawContact && !mimetype.equals(item.getMimetype()))) {
                continue;
            }
            if (item.getTypeColumn() != null) {
                int typeIndex = cursor.getColumnIndex(item.getTypeColumn());
                if (typeIndex < 0 || cursor.isNull(typeIndex) || cursor.getInt(typeIndex) != item.getType()) {
                    continue;
                }
            }
            DatabaseField field = readField(cursor, item);
            if (field != null) {
                fields.add(field);
            }
        }
    }

    private static DatabaseField readField(Cursor cursor, AndroidDBMappingItem2 item) {
        if (item.getSubIds().length > 0) {
            Vector<DatabaseField> parts = new Vector<DatabaseField>();
            for (int i = 0; i < item.getSubIds().length; i++) {
                String value = string(cursor, item.getSubColumns()[i]);
                if (value != null && value.length() > 0) {
                    parts.add(new DatabaseFieldImpl(item.getSubIds()[i], value));
                }
            }
            return parts.isEmpty() ? null : new DatabaseFieldImpl(item.getId(), parts);
        }
        if (item.getId() == 501) {
            int index = cursor.getColumnIndex(item.getColumn());
            return index < 0 || cursor.isNull(index) ? null : new DatabaseFieldImpl(501, cursor.getBlob(index));
        }
        String value = string(cursor, item.getColumn());
        if (value == null) {
            return null;
        }
        if (item.getId() == 86 || item.getId() == 87) {
            return Utils.convertDatabaseFieldToRead(new DatabaseFieldImpl(item.getId(), value));
        }
        return new DatabaseFieldImpl(item.getId(), value);
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    public void open(String accountName) {
        fAccountName = accountName;
        AccountToSync[] writeAccounts = fMappingProcessor.getWriteAccounts();
        fWriteAccount = writeAccounts.length > 0 ? writeAccounts[0] : new AccountToSync(null, null, true, true);
    }

    @Override
    public void close() {
        fCursor.invalidate();
    }

    /** Deletes the write account's raw contacts for good (as the sync adapter). */
    @Override
    public void clear() {
        fContentResolver.delete(syncAdapter(RawContacts.CONTENT_URI), accountSelection(), accountArgs());
        fCursor.invalidate();
    }

    @Override
    public void initNativeEnum(boolean purgeDeleted, boolean idsOnly) {
        fCursor.init(purgeDeleted, idsOnly, fAccountName);
    }

    @Override
    public int getTotalItems() {
        return fCursor.getTotalItems();
    }

    @Override
    public AndroidDatabaseItem getNextDatabaseItem() throws DatabaseException {
        return fCursor.getNextDatabaseItem();
    }

    @Override
    public AndroidDatabaseItem getNextDatabaseItemWithoutFields() {
        return fCursor.getNextDatabaseItemWithoutFields();
    }

    @Override
    public void fillCurrentDatabaseItem(AndroidDatabaseItem item) throws DatabaseException {
        fCursor.fillCurrentDatabaseItem(item);
    }

    @Override
    public void fillCurrentDatabaseItemWithPhotoField(AndroidDatabaseItem item) {
        fCursor.fillCurrentDatabaseItemWithPhotoField(item);
    }

    /** Inserts the raw contact with its data rows; the item gets the new id and version. */
    @Override
    public DatabaseItem add(DatabaseItem item) throws DatabaseException {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder raw = ContentProviderOperation.newInsert(syncAdapter(RawContacts.CONTENT_URI))
                .withValue(RawContacts.ACCOUNT_NAME, fWriteAccount.getName())
                .withValue(RawContacts.ACCOUNT_TYPE, fWriteAccount.getType());
        putRawContactFlags(raw, item);
        ops.add(raw.build());
        addDataRows(ops, item, -1);
        ContentProviderResult[] results = apply(ops);
        long id = ContentUris.parseId(results[0].uri);
        ((AndroidDatabaseItem) item).setId(String.valueOf(id));
        readVersion((AndroidDatabaseItem) item);
        return item;
    }

    @Override
    public void add(Vector<DatabaseItem> items) {
        try {
            for (DatabaseItem item : items) {
                add(item);
            }
        } catch (DatabaseException e) {
            throw Contacts2DAOImpl.<RuntimeException>sneakyThrow(e);
        }
    }

    /** Replaces the data rows and flags of the raw contact; the item gets its new version. */
    @Override
    public DatabaseItem replace(String id, DatabaseItem item) throws DatabaseException {
        long rawContactId = Long.parseLong(id);
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newDelete(syncAdapter(Data.CONTENT_URI))
                .withSelection(Data.RAW_CONTACT_ID + "=?", new String[] { id }).build());
        ContentProviderOperation.Builder raw = ContentProviderOperation
                .newUpdate(syncAdapter(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId)))
                .withValue(RawContacts.DIRTY, 0);
        putRawContactFlags(raw, item);
        ops.add(raw.build());
        addDataRows(ops, item, rawContactId);
        apply(ops);
        ((AndroidDatabaseItem) item).setId(id);
        readVersion((AndroidDatabaseItem) item);
        return item;
    }

    @Override
    public void replace(Vector<DatabaseItem> items) {
        try {
            for (DatabaseItem item : items) {
                replace(localId(item), item);
            }
        } catch (DatabaseException e) {
            throw Contacts2DAOImpl.<RuntimeException>sneakyThrow(e);
        }
    }

    @Override
    public void delete(Vector<DatabaseItem> items) {
        for (DatabaseItem item : items) {
            deleteNativeItem(localId(item));
        }
    }

    /** The raw contact of an item that the sync engine names by its target (its local id). */
    private static String localId(DatabaseItem item) {
        return item.getTarget() != null ? item.getTarget() : item.getId();
    }

    @Override
    public void deleteNativeItem(String itemLuid) {
        fContentResolver.delete(
                syncAdapter(ContentUris.withAppendedId(RawContacts.CONTENT_URI, Long.parseLong(itemLuid))), null, null);
    }

    @Override
    public int getMaxItemSize() {
        return 0;
    }

    @Override
    public boolean isUsingUtcDates() {
        return false;
    }

    @Override
    public AccountToSync getWriteAccount() {
        return fWriteAccount;
    }

    /** One supported field per mapped item, with its parts. */
    @Override
    public Vector<DatabaseSupportedField> getSupportedFields() {
        Vector<DatabaseSupportedField> fields = new Vector<DatabaseSupportedField>();
        for (AndroidDBMappingItem2 item : fMappingProcessor.getAllItems()) {
            fields.add(new DatabaseSupportedField(item.getId(), item.getSubIds(), 0, 0, false));
        }
        return fields;
    }

    private void putRawContactFlags(ContentProviderOperation.Builder raw, DatabaseItem item) {
        for (DatabaseField field : ((AndroidDatabaseItem) item).getFields()) {
            AndroidDBMappingItem2 mapping = fMappingProcessor.convertFieldIdToAndroidDBMappingItem(field.getId());
            if (mapping != null && RAW_CONTACTS_TABLE.equals(mapping.getTable())) {
                Object value = field.getValue();
                raw.withValue(mapping.getColumn(), Boolean.TRUE.equals(value) || "1".equals(value) ? 1 : 0);
            }
        }
    }

    /**
     * One data row per mapped field; fields of one mime type and type value that fill different
     * columns (organization and title) share a row. The photo goes in as a blob.
     */
    private void addDataRows(ArrayList<ContentProviderOperation> ops, DatabaseItem item, long rawContactId) {
        Vector<DatabaseField> fields = new Vector<DatabaseField>(((AndroidDatabaseItem) item).getFields());
        DatabaseField photo = ((AndroidDatabaseItem) item).getPhotoField();
        if (photo != null && !fields.contains(photo)) {
            fields.add(photo);
        }
        Map<String, Map<String, Object>> shared = new LinkedHashMap<String, Map<String, Object>>();
        for (DatabaseField field : fields) {
            AndroidDBMappingItem2 mapping = fMappingProcessor.convertFieldIdToAndroidDBMappingItem(field.getId());
            if (mapping == null || !"data".equals(mapping.getTable()) || field.getValue() == null) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            if (mapping.getSubIds().length > 0) {
                for (Object part : (Vector<?>) field.getValue()) {
                    DatabaseField partField = (DatabaseField) part;
                    for (int i = 0; i < mapping.getSubIds().length; i++) {
                        if (mapping.getSubIds()[i] == partField.getId()) {
                            row.put(mapping.getSubColumns()[i], partField.getValue());
                        }
                    }
                }
            } else {
                row.put(mapping.getColumn(), field.getValue());
            }
            if (mapping.getTypeColumn() != null) {
                row.put(mapping.getTypeColumn(), mapping.getType());
            }
            String key = mapping.getMimetype() + "/" + mapping.getType();
            Map<String, Object> same = shared.get(key);
            if (same != null && mapping.getTypeColumn() == null && disjoint(same, row)) {
                same.putAll(row);
            } else {
                row.put(Data.MIMETYPE, mapping.getMimetype());
                shared.put(same == null ? key : key + "/" + shared.size(), row);
            }
        }
        for (Map<String, Object> row : shared.values()) {
            ContentProviderOperation.Builder insert = ContentProviderOperation.newInsert(syncAdapter(Data.CONTENT_URI));
            if (rawContactId < 0) {
                insert.withValueBackReference(Data.RAW_CONTACT_ID, 0);
            } else {
                insert.withValue(Data.RAW_CONTACT_ID, rawContactId);
            }
            for (Map.Entry<String, Object> value : row.entrySet()) {
                insert.withValue(value.getKey(), value.getValue());
            }
            ops.add(insert.build());
        }
    }

    private static boolean disjoint(Map<String, Object> a, Map<String, Object> b) {
        for (String key : b.keySet()) {
            if (a.containsKey(key)) {
                return false;
            }
        }
        return true;
    }

    private ContentProviderResult[] apply(ArrayList<ContentProviderOperation> ops) throws DatabaseException {
        try {
            return fContentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            log.logException(LOG_TAG, "applyBatch failed", e);
            throw new DatabaseException("cannot write contact", e);
        }
    }

    private void readVersion(AndroidDatabaseItem item) {
        Cursor cursor = fContentResolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts.VERSION },
                RawContacts._ID + "=?", new String[] { item.getId() }, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    item.setVersion(cursor.getInt(0));
                }
            } finally {
                cursor.close();
            }
        }
    }

    private String accountSelection() {
        return fWriteAccount == null || fWriteAccount.getName() == null
                ? RawContacts.ACCOUNT_NAME + " is null"
                : fWriteAccount.getType() == null ? RawContacts.ACCOUNT_NAME + "=?"
                : RawContacts.ACCOUNT_NAME + "=? AND " + RawContacts.ACCOUNT_TYPE + "=?";
    }

    private String[] accountArgs() {
        return fWriteAccount == null || fWriteAccount.getName() == null ? null
                : fWriteAccount.getType() == null ? new String[] { fWriteAccount.getName() }
                : new String[] { fWriteAccount.getName(), fWriteAccount.getType() };
    }

    // Rethrows a checked exception from methods that do not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static Uri syncAdapter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    }
}
