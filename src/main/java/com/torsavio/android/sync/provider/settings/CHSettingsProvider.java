/*
 * Serves settings.db through a content provider: the settings and mappings tables, each reachable
 * as a collection URI and as a single-row "/#" URI. onCreate registers those four patterns under
 * an authority chosen from the customer value, then opens the database once through
 * SettingsDatabaseHelper and keeps it in fSettingsDB for every later call. Insert and delete run
 * only when Permissions.checkSignedAndSelfCall passes for the read/write permission, and otherwise
 * return null or 0 without touching data. Update accepts all callers but, for one failing that
 * check, first passes the values through ContentProviderUtils.excludeCertainContentValue with
 * "name" and forces dirty to "1". Query does no check, and each write notifies observers of the
 * affected URI.
 */
package com.torsavio.android.sync.provider.settings;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.torsavio.android.LangUtils.LangUtils;
import com.torsavio.android.sync.glue.utils.Utils;
import com.torsavio.android.sync.provider.Settings;
import com.torsavio.android.sync.security.Permissions;
import com.torsavio.android.sync.utils.ContentProviderUtils;

public class CHSettingsProvider extends ContentProvider
{
    public static final String FULL_PERMISSION = "com.minonia.android.sync.provider.FULL_PERMISSION";
    /**
     * Match codes returned by URIMATCHER; 1 and 3 are whole tables, 2 and 4 are one row by id.
     */
    private static final int MAPPINGS = 3;
    private static final int MAPPINGS_ID = 4;
    private static final String PROVIDER_NAME_SUFFIX = ".sync.provider.chsettings";
    private static final int SETTINGS = 1;
    private static final int SETTINGS_ID = 2;
    /**
     * Static, so the patterns added in onCreate are shared by every instance of the provider in
     * the process.
     */
    private static final UriMatcher URIMATCHER;
    
    static {
        URIMATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    }
    
    private SettingsDatabaseHelper fDbHelper;
    private SQLiteDatabase fSettingsDB;
    
    /**
     * "#" matches only a numeric segment, so "settings/12" gives SETTINGS_ID with "12" at path
     * segment 1.
     */
    private void initUriMatcher(final String s) {
        CHSettingsProvider.URIMATCHER.addURI(s, "settings", SETTINGS);
        CHSettingsProvider.URIMATCHER.addURI(s, "settings/#", SETTINGS_ID);
        CHSettingsProvider.URIMATCHER.addURI(s, "mappings", MAPPINGS);
        CHSettingsProvider.URIMATCHER.addURI(s, "mappings/#", MAPPINGS_ID);
    }
    
    /**
     * Returns the number of rows removed, or 0 without deleting anything when the permission check
     * fails.
     */
    public int delete(final Uri uri, final String s, final String[] selectionArgs) {
        int n = 0;
        if (Permissions.checkSignedAndSelfCall(this.getContext(), "com.minonia.android.sync.permission.READ_WRITE_PROVIDERS")) {
            switch (CHSettingsProvider.URIMATCHER.match(uri)) {
                default: {
                    throw new IllegalArgumentException("Unknown URI " + uri);
                }
                case SETTINGS: {
                    n = this.fSettingsDB.delete("settings", s, selectionArgs);
                    break;
                }
                case SETTINGS_ID: {
                    final String id = uri.getPathSegments().get(1);
                    // The id is joined with any caller selection, e.g. "settings/7" with "name=?"
                    // gives "_id=7 AND(name=?)".
                    n = this.fSettingsDB.delete("settings", "_id=" + id + (LangUtils.isEmpty(s) ? "" : (" AND(" + s + ")")), selectionArgs);
                    break;
                }
                case MAPPINGS: {
                    n = this.fSettingsDB.delete("mappings", s, selectionArgs);
                    break;
                }
                case MAPPINGS_ID: {
                    final String id = uri.getPathSegments().get(1);
                    n = this.fSettingsDB.delete("mappings", "_id=" + id + (LangUtils.isEmpty(s) ? "" : (" AND(" + s + ")")), selectionArgs);
                    break;
                }
            }
            // With no selection arguments, the defaults are inserted again after any matched
            // delete, mappings included; because settings.name replaces on conflict, those names
            // come back with their default values.
            if (selectionArgs == null || selectionArgs.length == 0) {
                this.fDbHelper.insertDefaultSettings(this.fSettingsDB);
            }
            // Only reached when the permission check passed, so refused deletes send no change
            // notice.
            this.getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }
    
    /**
     * Returns dir types for whole tables and item types for single rows; an unmatched URI throws.
     */
    public String getType(final Uri uri) {
        switch (CHSettingsProvider.URIMATCHER.match(uri)) {
            default: {
                throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
            case SETTINGS: {
                return "vnd.torsavio.cursor.dir/settings";
            }
            case SETTINGS_ID: {
                return "vnd.torsavio.cursor.item/settings";
            }
            case MAPPINGS: {
                return "vnd.torsavio.cursor.dir/mappings";
            }
            case MAPPINGS_ID: {
                return "vnd.torsavio.cursor.item/mappings";
            }
        }
    }
    
    /**
     * Only the two collection URIs are accepted; a "/#" URI falls to the default case and throws.
     */
    public Uri insert(final Uri uri, final ContentValues contentValues) {
        if (Permissions.checkSignedAndSelfCall(this.getContext(), "com.minonia.android.sync.permission.READ_WRITE_PROVIDERS")) {
            switch (CHSettingsProvider.URIMATCHER.match(uri)) {
                default: {
                    throw new IllegalArgumentException("Unsupported URI: " + uri);
                }
                case SETTINGS: {
                    final long rowId = this.fSettingsDB.insert("settings", "", contentValues);
                    // A failed insert gives -1, which breaks out of the switch and returns null.
                    if (rowId > 0L) {
                        // The returned URI is built from the table's fixed content URI, not from
                        // the incoming URI, and that row URI is what observers are told about.
                        final Uri rowUri = ContentUris.withAppendedId(Settings.SettingsTable.CONTENT_URI, rowId);
                        this.getContext().getContentResolver().notifyChange(rowUri, null);
                        return rowUri;
                    }
                    break;
                }
                case MAPPINGS: {
                    final long rowId = this.fSettingsDB.insert("mappings", "", contentValues);
                    if (rowId > 0L) {
                        final Uri rowUri = ContentUris.withAppendedId(Settings.MappingsTable.CONTENT_URI, rowId);
                        this.getContext().getContentResolver().notifyChange(rowUri, null);
                        return rowUri;
                    }
                    break;
                }
            }
        }
        return null;
    }
    
    /**
     * Builds the settings row URI and notifies observers for a positive row id; returns null for 0
     * or below.
     */
    private Uri getContentUri(final long rowId) {  
        Uri rowUri = null;
        if(rowId > 0L){
            rowUri = ContentUris.withAppendedId(
                    Settings.SettingsTable.CONTENT_URI, rowId);
            this.getContext().getContentResolver()
                    .notifyChange(rowUri, null);
        }
        return rowUri;
    }
 

    /**
     * Returns true when a writable database was obtained.
     */
    public boolean onCreate() {
        final Context context = this.getContext();
        if (context != null) {
            final String packageName = context.getPackageName();
            final String customer = Utils.getCustomer(context);
            // One specific customer value gets a fixed authority; every other value, including
            // null, gets the package name plus the suffix.
            if(customer != null && customer.equals("verizon")) {
                this.initUriMatcher("com.torsavio.android.sync.provider.chsettings");
            } else {
                this.initUriMatcher(packageName + ".sync.provider.chsettings");
            }
        }
        // The helper opens the database in its constructor, so settings.db is created or upgraded
        // here.
        this.fDbHelper = new SettingsDatabaseHelper(context);
        this.fSettingsDB = this.fDbHelper.getWritableDatabase();
        return this.fSettingsDB != null;
    }
    
    /**
     * Has no permission check, so any caller that can reach the provider can read both tables.
     */
    public Cursor query(final Uri uri, final String[] projectionIn, final String s, final String[] selectionArgs, String sortOrder) {
        String orderBy = sortOrder;
        String[] projection = projectionIn;
        // The default projection applies only to settings URIs; a null projection on mappings
        // returns all columns.
        if (projectionIn == null && (CHSettingsProvider.URIMATCHER.match(uri) == SETTINGS || CHSettingsProvider.URIMATCHER.match(uri) == SETTINGS_ID)) {
            projection = Settings.SettingsTable.PROJECTION;
        }
        final SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        switch (CHSettingsProvider.URIMATCHER.match(uri)) {
            default: {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            case SETTINGS: {
                sqLiteQueryBuilder.setTables("settings");
                // A null or empty sortOrder falls back to ordering by name; any other value is
                // used as given.
                if (sortOrder != null) {
                    orderBy = sortOrder;
                    if (!sortOrder.equals("")) {
                        break;
                    }
                }
                orderBy = "name";
                break;
            }
            case SETTINGS_ID: {
                sqLiteQueryBuilder.setTables("settings");
                // The builder combines this id clause with the caller's selection, so both must
                // match.
                sqLiteQueryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                if (sortOrder != null) {
                    orderBy = sortOrder;
                    if (!sortOrder.equals("")) {
                        break;
                    }
                }
                orderBy = "name";
                break;
            }
            case MAPPINGS: {
                sqLiteQueryBuilder.setTables("mappings");
                if (sortOrder != null) {
                    orderBy = sortOrder;
                    if (!sortOrder.equals("")) {
                        break;
                    }
                }
                // Mappings fall back to ordering by mdn_number instead of name.
                orderBy = "mdn_number";
                break;
            }
            case MAPPINGS_ID: {
                sqLiteQueryBuilder.setTables("mappings");
                sqLiteQueryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                if (sortOrder != null) {
                    orderBy = sortOrder;
                    if (!sortOrder.equals("")) {
                        break;
                    }
                }
                orderBy = "mdn_number";
                break;
            }
        }
        final Cursor cursor = sqLiteQueryBuilder.query(this.fSettingsDB, projection, s, selectionArgs, (String)null, (String)null, orderBy);
        if (cursor != null) {
            // Lets the cursor's observers hear the notifyChange calls made by insert, update and
            // delete on this URI.
            cursor.setNotificationUri(this.getContext().getContentResolver(), uri);
        }
        return cursor;
    }
    
    /**
     * Returns the number of rows changed, or 0 for a null URI, null values or nothing left to
     * write.
     */
    public int update(Uri uri, ContentValues values, final String s, final String[] selectionArgs) {
        if (uri == null || values == null) {
            return 0;
        }
        ContentValues excludeCertainContentValue = values;
        if(!Permissions.checkSignedAndSelfCall(this.getContext(), "com.minonia.android.sync.permission.READ_WRITE_PROVIDERS")) {
            // For a caller failing the check, the values go through excludeCertainContentValue
            // with "name", and dirty is then forced to "1".
            excludeCertainContentValue = ContentProviderUtils.excludeCertainContentValue(values, "name");
            excludeCertainContentValue.put("dirty", "1");
        }
        else {
            // For a caller passing the check, dirty = "1" is added unless supplied, on every URI
            // except the mappings collection; values is changed in place here.
            if (!values.containsKey("dirty") && CHSettingsProvider.URIMATCHER.match(uri) != MAPPINGS) {
                values.put("dirty", "1");
            }
        }
        // Returns 0 for an empty value set, e.g. a passing caller updating the mappings collection
        // with no values.
        if (excludeCertainContentValue.size() == 0) {
            return 0;
        }
        int update = 0;
        switch (CHSettingsProvider.URIMATCHER.match(uri)) {
            default: {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            case SETTINGS:
                // Repeats the check and rebuilds the filtered values from the original values; for
                // passing callers dirty is already present from above.
                if(!Permissions.checkSignedAndSelfCall(this.getContext(), "com.minonia.android.sync.permission.READ_WRITE_PROVIDERS")) {
                    excludeCertainContentValue = ContentProviderUtils.excludeCertainContentValue(values, "name");
                    excludeCertainContentValue.put("dirty", "1");
                } else {
                    if (!excludeCertainContentValue.containsKey("dirty")) {
                    excludeCertainContentValue.put("dirty", "1");
                    }
                }
                if (excludeCertainContentValue.size() == 0) {
                    return 0;
                }
                update = this.fSettingsDB.update("settings", excludeCertainContentValue, s, selectionArgs);
                break;
            case SETTINGS_ID:
                if(!Permissions.checkSignedAndSelfCall(this.getContext(), "com.minonia.android.sync.permission.READ_WRITE_PROVIDERS")) {
                    excludeCertainContentValue = ContentProviderUtils.excludeCertainContentValue(values, "name");
                    excludeCertainContentValue.put("dirty", "1");
                } else {
                    if (!excludeCertainContentValue.containsKey("dirty")) {
                    excludeCertainContentValue.put("dirty", "1");
                    }
                }
                if (excludeCertainContentValue.size() == 0) {
                    return 0;
                }
                // Example: "settings/3" with selection "value=?" updates only rows matching "_id=3
                // AND(value=?)".
                final String settingsId = uri.getPathSegments().get(1);
                final String settingsWhere = "_id=" + settingsId + (LangUtils.isEmpty(s) ? "" : (" AND(" + s + ")"));
                update = this.fSettingsDB.update("settings", excludeCertainContentValue, settingsWhere, selectionArgs);
                break;
            case MAPPINGS:
                // The mappings collection is updated with the values prepared above and nothing
                // added here.
                update = this.fSettingsDB.update("mappings", excludeCertainContentValue, s, selectionArgs);
                break;
            case MAPPINGS_ID:
                final String mappingId = uri.getPathSegments().get(1);
                final String mappingWhere = "_id=" + mappingId + (LangUtils.isEmpty(s) ? "" : (" AND(" + s + ")"));
                update = this.fSettingsDB.update("mappings", excludeCertainContentValue, mappingWhere, selectionArgs);
                break;
        }
        // Observers are notified even when no row changed.
        this.getContext().getContentResolver().notifyChange(uri, null);
        return update;
    }
}
