package com.torsavio.android.sync.glue.dao;

import com.torsavio.android.sync.glue.database.AndroidDatabaseItem;
import com.torsavio.syncml.sdk.database.DatabaseException;
import com.torsavio.syncml.sdk.database.DatabaseItem;
import com.torsavio.syncml.sdk.database.DatabaseSupportedField;

import java.util.Vector;

/**
 * Reads and writes the items of one kind (contacts, groups) in the phone's database for
 * AndroidDatabase: paged enumeration, batches of adds, replaces and deletes.
 */
public interface AndroidDAO {

    String ANDROID_CONTACTS_DAO_PID = AndroidDAO.class.getName() + "/contacts";
    String ANDROID_GROUPCONTACTS_DAO_PID = AndroidDAO.class.getName() + "/groupcontacts";

    void open(String accountName);

    void close();

    void clear();

    void initNativeEnum(boolean purgeDeleted, boolean idsOnly);

    int getTotalItems();

    AndroidDatabaseItem getNextDatabaseItem() throws DatabaseException;

    AndroidDatabaseItem getNextDatabaseItemWithoutFields();

    void fillCurrentDatabaseItem(AndroidDatabaseItem item) throws DatabaseException;

    void fillCurrentDatabaseItemWithPhotoField(AndroidDatabaseItem item);

    DatabaseItem add(DatabaseItem item) throws DatabaseException;

    void add(Vector<DatabaseItem> items);

    DatabaseItem replace(String id, DatabaseItem item) throws DatabaseException;

    void replace(Vector<DatabaseItem> items);

    void delete(Vector<DatabaseItem> items);

    void deleteNativeItem(String itemLuid);

    int getMaxItemSize();

    boolean isUsingUtcDates();

    AccountToSync getWriteAccount();

    Vector<DatabaseSupportedField> getSupportedFields();
}
