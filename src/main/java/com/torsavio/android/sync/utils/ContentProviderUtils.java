package com.torsavio.android.sync.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.torsavio.android.sync.provider.Dataclasses;
import com.torsavio.android.sync.provider.Settings.MappingsTable;
import com.torsavio.android.sync.provider.Settings.SettingsTable;

/**
 * Helper class that wraps the common act of searching/updating/creating settings from content
 * provider.
 */
public final class ContentProviderUtils
{
    /**
     * Only static helpers live here, so the class cannot be instantiated.
     */
    private ContentProviderUtils()
    {
    }

    /**
     * Helper method to remove a certain element from content values.
     * 
     * @param contentValues
     *            - the given content values
     * @param key
     *            - the element to be removed
     * @return modified ContentValues
     */
    public static ContentValues excludeCertainContentValue(ContentValues contentValues,
            String key)
    {
        // The passed object is changed in place and the same instance is returned. A key that is
        // not present leaves it unchanged.
        contentValues.remove(key);
        return contentValues;
    }

    /**
     * Creates or updates a setting item. Nothing is stored when the value is null.
     * 
     * @param resolver
     *            Content Resolver
     * @param name
     *            Setting name
     * @param value
     *            Setting value
     */
    public static void createOrUpdateSetting(ContentResolver resolver,
            String name, Object value)
    {
        // A null value leaves any stored setting as it was. No row is inserted or updated.
        if (value != null)
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", name);
            // Every value is stored as text through toString(). For example, Integer 5 becomes "5"
            // and Boolean true becomes "true".
            contentValues.put("value", value.toString());
            // Every write resets the type to "0" and marks the row dirty with "1". This applies to
            // updates as well as inserts.
            contentValues.put("type", "0");
            contentValues.put("dirty", "1");

            // The lookup by name decides between insert and update. A null cursor counts as "no
            // row", so the setting is inserted.
            Cursor crs = SettingsTable.readSettingByName(resolver, name);
            if (crs == null || !crs.moveToFirst())
            {
                resolver.insert(SettingsTable.CONTENT_URI, contentValues);
            }
            else
            {
                SettingsTable.updateSettingByName(resolver, name, contentValues);
            }
            // The cursor is closed after either branch, once it is no longer needed.
            if (crs != null)
            {
                crs.close();
            }
        }
    }

    /**
     * Creates or updates already mapped values.
     * 
     * @param resolver
     *            Content Resolver
     * @param mdnNumber
     *            The MDN the mapping is stored under
     * @param f1Email
     *            The f1 user name
     * @param carrierName
     *            The device user name
     * @param isNative
     *            Whether the mapping is native
     */
    public static void createOrUpdateMappings(ContentResolver resolver,
            String mdnNumber, Object f1Email, String carrierName,
            boolean isNative)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("mdn_number", mdnNumber);
        contentValues.put("f1_user_name", f1Email.toString());
        contentValues.put("device_user_name", carrierName);
        // The boolean is boxed and stored as a Boolean column value. It is not stored as the
        // "1"/"0" text used for settings.
        contentValues.put("is_native", isNative);
        // The MDN is both the lookup key and the update key, so one MDN maps to one mapping row.
        Cursor crs = MappingsTable.readMappingsByName(resolver, mdnNumber);
        if (crs == null || !crs.moveToFirst())
        {
            resolver.insert(MappingsTable.CONTENT_URI, contentValues);
        }
        else
        {
            MappingsTable.updateMappingByMDN(resolver, mdnNumber, contentValues);
        }
        if (crs != null)
        {
            crs.close();
        }
    }

    /**
     * Database operation for synchronization or resynchronization of items from
     * current device. Negative values and a null account name are not stored.
     * 
     * @param resolver
     *            Content Resolver
     * @param className
     *            The data category descriptor.
     * @param appName
     *            The account name
     * @param syncStatus
     *            The new status
     * @param lastSyncTime
     *            The time of the last sync
     * @param lastSuccessSyncTime
     *            The time of the last successful sync
     * @param syncItemsCount
     *            The number of items so far synchronized
     * @param totalItemsCount
     *            The total number of items on the device
     * @param pendingItemsCount
     *            The number of items waiting for synchronization
     */
    public static void synchronizeDataclass(ContentResolver resolver,
            String className, String appName, int syncStatus,
            long lastSyncTime, long lastSuccessSyncTime, int syncItemsCount,
            int totalItemsCount, int pendingItemsCount)
    {

        // Zero marks "no matching row". Any _id read from the cursor replaces it.
        int myId = 0;

        ContentValues values = new ContentValues();
        // A negative argument means "leave this column alone". On update the old value stays, and
        // on insert the column is left out. For example, passing -1 for pendingItemsCount keeps
        // the stored pending count.
        if (lastSyncTime >= 0)
            values.put("last_sync_time",
                    Long.valueOf(lastSyncTime));
        if (syncStatus >= 0)
            values.put("last_sync_status",
                    Integer.valueOf(syncStatus));
        if (syncItemsCount >= 0)
            values.put("synced_items_count",
                    Integer.valueOf(syncItemsCount));
        if (totalItemsCount >= 0)
            values.put("total_items_count",
                    Integer.valueOf(totalItemsCount));
        if (pendingItemsCount >= 0)
            values.put("pending_items_count",
                    Integer.valueOf(pendingItemsCount));
        if (lastSuccessSyncTime >= 0)
            values.put("last_success_sync_time",
                    Long.valueOf(lastSuccessSyncTime));
        // A null account name is not written to the row.
        if (appName != null)
        {
            values.put("account_name", appName);
        }
        String[] columns = {"_id"};
        String selection = (appName != null) ? "dataclass_name=? and account_name=?"
                : "dataclass_name=? and account_name IS NULL";
        String[] selectionArgs = (appName != null) ? new String[] {className, appName}
                : new String[] {className};

        Cursor ctr = resolver.query(Dataclasses.DataclassStatistics.CONTENT_URI,
                columns,
                selection, selectionArgs, null);
        if (ctr != null)
        {
            try
            {
                // Only the first matching row's _id is read. It only serves to decide insert
                // versus update.
                if (ctr.moveToNext())
                {
                    myId = ctr.getInt(0);
                }
            }
            finally
            {
                ctr.close();
            }
        }

        if (myId == 0) // If there is no entry with specified dataclass, create
                       // a new one.
        {
            // The dataclass name is added only for a new row. Updates find their rows through the
            // selection instead.
            values.put("dataclass_name", className);
            resolver.insert(Dataclasses.DataclassStatistics.CONTENT_URI, values);
        }
        else
        // Else update the statistics
        {
            // This updates every row matching name and account, not just the row whose _id was
            // read above.
            resolver.update(Dataclasses.DataclassStatistics.CONTENT_URI, values,
                    selection, selectionArgs);
        }
    }

    /**
     * Creates or updates provisioned values.
     * 
     * @param resolver
     *            Content Resolver
     * @param className
     *            The data category descriptor.
     * @param isProvisioned
     *            Indicates if the category is provisioned
     * @param isSyncEnabled
     *            Indicates if the category is enabled for syncs
     * @param syncScheduleRule
     *            The interval designed to be used for automatic syncs
     * @param syncUrl
     *            The sync URL
     * @param appName
     *            The account name
     */
    public static void createOrUpdateDataclassSettings(
            ContentResolver resolver, String className,
            boolean isProvisioned, boolean isSyncEnabled,
            String syncScheduleRule, String syncUrl, String appName)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("dataclass_name", className);
        // Flags are stored as the text "1" or "0".
        contentValues.put("enabled", (isProvisioned) ? "1"
                : "0");
        contentValues.put("sync_auto", (isSyncEnabled ? "1"
                : "0"));
        contentValues.put("sync_schedule_rule",
                syncScheduleRule);
        contentValues.put("sync_url", syncUrl);
        // Writing here clears the dirty flag. Settings written through createOrUpdateSetting set
        // it instead.
        contentValues.put("dirty", "0");
        contentValues.put("account_name", appName);

        int myId = 0;
        Cursor crs = resolver.query(Dataclasses.DataclassSettings.CONTENT_URI,
                new String[] {"_id"},
                "dataclass_name=? and account_name=?", new String[] {className, appName}, null);
        if (crs != null && crs.moveToNext())
        {
            // The column index comes from the single-column projection above.
            myId = crs.getInt(crs.getColumnIndex("_id"));
        }
        if (crs != null)
        {
            crs.close();
        }
        // An update targets only the first matching row, by its _id. With no match, a new row is
        // inserted.
        if (myId > 0)
        {
            resolver.update(Dataclasses.DataclassSettings.CONTENT_URI,
                    contentValues, "_id=?",
                    new String[] {Integer.toString(myId)});
        }
        else
        {
            resolver.insert(Dataclasses.DataclassSettings.CONTENT_URI,
                    contentValues);
        }
    }

    /**
     * Clears the dirty flag on every settings row of this dataclass, for all accounts.
     */
    public static void resetDataclassDirtyFlag(ContentResolver resolver,
            String dataclassName)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("dirty", "0");
        resolver.update(Dataclasses.DataclassSettings.CONTENT_URI,
                contentValues, "dataclass_name=?", new String[] {dataclassName});
    }

    /**
     * True only when the stored value is exactly 1. Any other value means disabled.
     */
    public static boolean isContactsSyncEnabled(Context c)
    {
        return (1 == SettingsTable.getIntSetting(c
                .getContentResolver(), "contacts.sync"));
    }

    /**
     * True only when the "app.state" setting equals exactly 1.
     */
    public static boolean isCloudAppProvisioned(Context c)
    {
        return 1 == SettingsTable
                .getIntSetting(c.getContentResolver(),
                        "app.state");
    }
}
