package com.torsavio.android.sync.provider;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Contract of the data classes provider: per data class ("contacts", ...) and account its settings
 * (dataclass_settings) and its sync statistics (dataclass_stats). The authority is set per package
 * by {@link #setContentURI(String)}.
 */
public final class Dataclasses {

    public static final String PROVIDER_NAME_SUFFIX = ".sync.provider.dataclasses";

    private Dataclasses() {
    }

    public static void setContentURI(String packageName) {
        Uri authority = Uri.parse("content://" + packageName + PROVIDER_NAME_SUFFIX);
        DataclassSettings.CONTENT_URI = Uri.withAppendedPath(authority, "settings");
        DataclassStatistics.CONTENT_URI = Uri.withAppendedPath(authority, "stats");
    }

    public static final class DataclassSettings {
        public static final String ID = "_id";
        public static final String DATACLASS_NAME = "dataclass_name";
        public static final String ACCOUNT_NAME = "account_name";
        public static final String SYNC_SCHEDULE_RULE = "sync_schedule_rule";
        public static final String SYNC_URL = "sync_url";
        public static final String SYNC_AUTO = "sync_auto";
        public static final String ENABLED = "enabled";
        public static final String DIRTY = "dirty";
        public static Uri CONTENT_URI = Uri.parse("content://com.torsavio.android" + PROVIDER_NAME_SUFFIX + "/settings");

        private String dataclassName;
        private String accountName;
        private String syncScheduleRule;
        private String syncUrl;
        private boolean syncAuto;
        private boolean enabled;

        public static DataclassSettings getByDataclassName(String accountName, ContentResolver resolver,
                String dataclassName) {
            Cursor cursor = accountName == null
                    ? resolver.query(CONTENT_URI, null, DATACLASS_NAME + "=?", new String[] {dataclassName}, null)
                    : resolver.query(CONTENT_URI, null, DATACLASS_NAME + "=? AND " + ACCOUNT_NAME + "=?",
                            new String[] {dataclassName, accountName}, null);
            if (cursor == null) {
                return null;
            }
            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                DataclassSettings settings = new DataclassSettings();
                settings.dataclassName = dataclassName;
                settings.accountName = string(cursor, ACCOUNT_NAME);
                settings.syncScheduleRule = string(cursor, SYNC_SCHEDULE_RULE);
                settings.syncUrl = string(cursor, SYNC_URL);
                settings.syncAuto = "1".equals(string(cursor, SYNC_AUTO));
                settings.enabled = "1".equals(string(cursor, ENABLED));
                return settings;
            } finally {
                cursor.close();
            }
        }

        public String getDataclassName() {
            return dataclassName;
        }

        public String getAccountName() {
            return accountName;
        }

        public String getSyncScheduleRule() {
            return syncScheduleRule;
        }

        public String getSyncUrl() {
            return syncUrl;
        }

        public boolean isSyncAuto() {
            return syncAuto;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static final class DataclassStatistics {
        public static final String ID = "_id";
        public static final String DATACLASS_NAME = "dataclass_name";
        public static final String ACCOUNT_NAME = "account_name";
        public static final String LAST_SYNC_TIME = "last_sync_time";
        public static final String LAST_SYNC_STATUS = "last_sync_status";
        public static final String LAST_SUCCESS_SYNC_TIME = "last_success_sync_time";
        public static final String TOTAL_ITEMS_COUNT = "total_items_count";
        public static final String SYNCED_ITEMS_COUNT = "synced_items_count";
        public static final String PENDING_ITEMS_COUNT = "pending_items_count";
        public static Uri CONTENT_URI = Uri.parse("content://com.torsavio.android" + PROVIDER_NAME_SUFFIX + "/stats");

        private String dataclassName;
        private String accountName;
        private long lastSyncTime;
        private int lastSyncStatus;
        private long lastSuccessSyncTime;
        private int totalItemsCount;
        private int syncedItemsCount;
        private int pendingItemsCount;

        public static DataclassStatistics getByDataclassName(ContentResolver resolver, String dataclassName) {
            return getByDataclassName(resolver, dataclassName, null);
        }

        public static DataclassStatistics getByDataclassName(ContentResolver resolver, String dataclassName,
                String accountName) {
            Cursor cursor = accountName == null
                    ? resolver.query(CONTENT_URI, null, DATACLASS_NAME + "=?", new String[] {dataclassName}, null)
                    : resolver.query(CONTENT_URI, null, DATACLASS_NAME + "=? AND " + ACCOUNT_NAME + "=?",
                            new String[] {dataclassName, accountName}, null);
            if (cursor == null) {
                return null;
            }
            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                DataclassStatistics stats = new DataclassStatistics();
                stats.dataclassName = dataclassName;
                stats.accountName = string(cursor, ACCOUNT_NAME);
                stats.lastSyncTime = number(cursor, LAST_SYNC_TIME);
                stats.lastSyncStatus = (int) number(cursor, LAST_SYNC_STATUS);
                stats.lastSuccessSyncTime = number(cursor, LAST_SUCCESS_SYNC_TIME);
                stats.totalItemsCount = (int) number(cursor, TOTAL_ITEMS_COUNT);
                stats.syncedItemsCount = (int) number(cursor, SYNCED_ITEMS_COUNT);
                stats.pendingItemsCount = (int) number(cursor, PENDING_ITEMS_COUNT);
                return stats;
            } finally {
                cursor.close();
            }
        }

        /**
         * Registers the observer for the statistics and asks the sync service to count the items
         * again; the new counts notify it.
         */
        public static void scheduleRefresh(ContentResolver resolver, ContentObserver observer) {
            resolver.registerContentObserver(CONTENT_URI, true, observer);
            resolver.call(CONTENT_URI, "refresh", null, null);
        }

        /** As {@link #scheduleRefresh(ContentResolver, ContentObserver)} for one account's statistics. */
        public static void scheduleRefresh(ContentResolver resolver, ContentObserver observer, String accountName) {
            Uri uri = Uri.withAppendedPath(CONTENT_URI, Uri.encode(accountName));
            resolver.registerContentObserver(uri, true, observer);
            resolver.call(CONTENT_URI, "refresh", accountName, null);
        }

        /** Runs the task once, after the next refresh of the statistics. */
        public static void scheduleRefresh(final ContentResolver resolver, final Runnable task) {
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            scheduleRefresh(resolver, new ContentObserver(new Handler(looper)) {
                @Override
                public void onChange(boolean selfChange) {
                    resolver.unregisterContentObserver(this);
                    task.run();
                }
            });
        }

        public String getDataclassName() {
            return dataclassName;
        }

        public String getAccountName() {
            return accountName;
        }

        public long getLastSyncTime() {
            return lastSyncTime;
        }

        public int getLastSyncStatus() {
            return lastSyncStatus;
        }

        public long getLastSuccessSyncTime() {
            return lastSuccessSyncTime;
        }

        public int getTotalItemsCount() {
            return totalItemsCount;
        }

        public int getSyncedItemsCount() {
            return syncedItemsCount;
        }

        public int getPendingItemsCount() {
            return pendingItemsCount;
        }
    }

    static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    static long number(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }
}
