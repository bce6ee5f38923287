package com.torsavio.android.sync.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Contract of the settings provider (CHSettingsProvider): the "settings" table of name/value rows and
 * the "mappings" table of MDN to user name rows. The authority is set per package by
 * {@link #setContentURI(String)}.
 */
public final class Settings {

    public static final String PROVIDER_NAME_SUFFIX = ".sync.provider.chsettings";

    private Settings() {
    }

    public static void setContentURI(String packageName) {
        Uri authority = Uri.parse("content://" + packageName + PROVIDER_NAME_SUFFIX);
        SettingsTable.CONTENT_URI = Uri.withAppendedPath(authority, "settings");
        MappingsTable.CONTENT_URI = Uri.withAppendedPath(authority, "mappings");
    }

    public static final class SettingsTable {
        public static final String ID = "_id";
        public static final String NAME = "name";
        public static final String VALUE = "value";
        public static final String TYPE = "type";
        public static final String DIRTY = "dirty";
        public static final String[] PROJECTION = {ID, NAME, VALUE, TYPE, DIRTY};
        public static Uri CONTENT_URI = Uri.parse("content://com.torsavio.android" + PROVIDER_NAME_SUFFIX + "/settings");

        private SettingsTable() {
        }

        public static Cursor readSettingByName(ContentResolver resolver, String name) {
            return resolver.query(CONTENT_URI, PROJECTION, NAME + "=?", new String[] {name}, null);
        }

        public static String getStringSetting(ContentResolver resolver, String name) {
            Cursor cursor = readSettingByName(resolver, name);
            if (cursor == null) {
                return null;
            }
            try {
                return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(VALUE)) : null;
            } finally {
                cursor.close();
            }
        }

        /** The value parsed as an int, or null when the setting is missing or not a number. */
        public static Integer getIntSetting(ContentResolver resolver, String name) {
            String value = getStringSetting(resolver, name);
            if (value == null) {
                return null;
            }
            try {
                return Integer.valueOf(value.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        public static int updateSettingByName(ContentResolver resolver, String name, ContentValues values) {
            return resolver.update(CONTENT_URI, values, NAME + "=?", new String[] {name});
        }

        public static Cursor getModifiedSettingsCursor(ContentResolver resolver) {
            return resolver.query(CONTENT_URI, PROJECTION, DIRTY + "=?", new String[] {"1"}, null);
        }

        public static int resetModifiedSettingsDirtyFlag(ContentResolver resolver) {
            ContentValues values = new ContentValues();
            values.put(DIRTY, "0");
            return resolver.update(CONTENT_URI, values, DIRTY + "=?", new String[] {"1"});
        }

        /** The data class switches ("contacts.sync", "photos.sync", ...), only the enabled ones if asked. */
        public static Cursor getSettingsDataClassesCursor(ContentResolver resolver, boolean onlyEnabled) {
            if (onlyEnabled) {
                return resolver.query(CONTENT_URI, PROJECTION, NAME + " LIKE ? AND " + VALUE + "=?",
                        new String[] {"%.sync", "1"}, null);
            }
            return resolver.query(CONTENT_URI, PROJECTION, NAME + " LIKE ?", new String[] {"%.sync"}, null);
        }
    }

    public static final class MappingsTable {
        public static final String ID = "_id";
        public static final String MDN_NUMBER = "mdn_number";
        public static final String F1_USER_NAME = "f1_user_name";
        public static final String DEVICE_USER_NAME = "device_user_name";
        public static final String IS_NATIVE = "is_native";
        public static final String[] PROJECTION = {ID, MDN_NUMBER, F1_USER_NAME, DEVICE_USER_NAME, IS_NATIVE};
        public static Uri CONTENT_URI = Uri.parse("content://com.torsavio.android" + PROVIDER_NAME_SUFFIX + "/mappings");

        private MappingsTable() {
        }

        public static Cursor readMappingsByName(ContentResolver resolver, String mdnNumber) {
            return resolver.query(CONTENT_URI, PROJECTION, MDN_NUMBER + "=?", new String[] {mdnNumber}, null);
        }

        public static Cursor readMappingsByDeviceUserName(ContentResolver resolver, String deviceUserName) {
            return resolver.query(CONTENT_URI, PROJECTION, DEVICE_USER_NAME + "=?", new String[] {deviceUserName}, null);
        }

        public static int updateMappingByMDN(ContentResolver resolver, String mdnNumber, ContentValues values) {
            return resolver.update(CONTENT_URI, values, MDN_NUMBER + "=?", new String[] {mdnNumber});
        }
    }
}
