/*
 * Creates and migrates settings.db at schema version 5: a settings table of name/value rows with
 * type and dirty flags, and a mappings table that links a number to user names. A new database
 * gets the default settings, and CHSettingsProvider also reinserts them after deletes made without
 * selection arguments. The constructor opens the database at once and keeps it so close() can
 * close it. Because settings.name replaces on conflict, each default insert overwrites any row
 * with the same name, so running the defaults again resets those settings.
 */
package com.torsavio.android.sync.provider.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class SettingsDatabaseHelper extends SQLiteOpenHelper
{
    static final String TAG;
    private Context context;
    /**
     * Held from the constructor so close() can close it before the base class does.
     */
    private SQLiteDatabase database;
	
    public SettingsDatabaseHelper(final Context context) {
        // Version 5 means a database stored at an earlier version is passed to onUpgrade.
        super(context, "settings.db", null, 5);
        this.context = context;
        this.database = this.getWritableDatabase();
    }
    
    public void onCreate(final SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE settings(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,'name' TEXT NOT NULL UNIQUE ON CONFLICT REPLACE,'value' TEXT NOT NULL,type INTEGER NOT NULL DEFAULT 0,dirty INTEGER NOT NULL DEFAULT 1);");
        sqLiteDatabase.execSQL("CREATE TABLE mappings(_id INTEGER PRIMARY KEY AUTOINCREMENT,'mdn_number' TEXT not null, 'f1_user_name' TEXT not null,'device_user_name' TEXT not null, 'is_native' BOOL not null );");
        // Defaults are written inside creation, so a new database starts with every default row.
        this.insertDefaultSettings(sqLiteDatabase);
    }
    
    public synchronized void close() {
        this.database.close();
        super.close();
    }
    
    
    /**
     * Switches on newVersion, not oldVersion; with the constructor's version 5, case 5 is the
     * branch that runs in practice.
     */
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        switch (newVersion) {
            case 4:
                sqLiteDatabase.execSQL("INSERT INTO settings (name,value,type,dirty) VALUES ('instant.photo.upload','0',0,0)");
                break;
            
            case 5:
                // Databases from before version 4 lack the instant.photo.upload row, so it is
                // added first.
                if (oldVersion < 4) {
                    sqLiteDatabase.execSQL("INSERT INTO settings (name,value,type,dirty) VALUES ('instant.photo.upload','0',0,0)");
                }
                final Cursor cursor = sqLiteDatabase.query("settings", new String[] { "name", "value" }, (String)null, (String[])null, (String)null, (String)null, (String)null);
                int enabled = 0;
                // Stops at the first app.state row; enabled becomes 1 only when that row's value
                // is 1.
                while (cursor.moveToNext()) {
                    if (cursor.getString(cursor.getColumnIndex("name")).equals("app.state")) {
                        // value is a TEXT column; SQLite converts "1" to the integer 1 for getInt.
                        if (cursor.getInt(cursor.getColumnIndex("value")) == 1) {
                            enabled = 1;
                        }
                        break;
                    }
                }
                cursor.close();
                // Unless app.state was 1, the defaults are written again and replace the
                // same-named rows. For example, a version 3 database with app.state '0' gets the
                // photo row and then the full default set.
                if (enabled == 0) {
                    this.insertDefaultSettings(sqLiteDatabase);
                    break;
                }
                break;
        }
    }
  
    /**
     * Every default row has type 0 and dirty 0.
     */
    public final void insertDefaultSettings(final SQLiteDatabase sqLiteDatabase) {
        String appVersion = "";
        try {
            final PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            if (packageInfo != null) {
                // Builds "versionName.versionCode", e.g. "2.1" with code 45 gives "2.1.45"; an
                // unknown package leaves it empty.
                appVersion = packageInfo.versionName + "." + packageInfo.versionCode;
            }
        }
        catch (PackageManager.NameNotFoundException ex) {
            appVersion = "";
        }
        // The version string is inserted as a quoted literal, replacing any existing app.version
        // row.
        sqLiteDatabase.execSQL("INSERT INTO settings (name,value,type,dirty) VALUES ('app.version','" + appVersion + "',0,0)");
        sqLiteDatabase.execSQL("INSERT INTO settings (name,value,type,dirty) VALUES ('api.level','4',0,0)");
        sqLiteDatabase.execSQL("INSERT INTO settings (name,value,type,dirty) VALUES ('api.min.level','2',0,0)");
        sqLiteDatabase.execSQL("INSERT INTO settings (name,value,type,dirty) VALUES ('app.state','0',0,0)");
        sqLiteDatabase.execSQL("INSERT INTO settings (name,value,type,dirty) VALUES ('google.contacts.sync','1',0,0)");
        sqLiteDatabase.execSQL("INSERT INTO settings (name,value,type,dirty) VALUES ('google.state','0',0,0)");
        sqLiteDatabase.execSQL("INSERT INTO settings (name,value,type,dirty) VALUES ('contacts.sync','0',0,0)");
        sqLiteDatabase.execSQL("INSERT INTO settings (name,value,type,dirty) VALUES ('google.contacts.sync','0',0,0)");
        sqLiteDatabase.execSQL("INSERT INTO settings (name,value,type,dirty) VALUES ('videos.sync','0',0,0)");
        sqLiteDatabase.execSQL("INSERT INTO settings (name,value,type,dirty) VALUES ('photos.sync','0',0,0)");
        sqLiteDatabase.execSQL("INSERT INTO settings (name,value,type,dirty) VALUES ('music.sync','0',0,0)");
        sqLiteDatabase.execSQL("INSERT INTO settings (name,value,type,dirty) VALUES ('messages.sync','0',0,0)");
        sqLiteDatabase.execSQL("INSERT INTO settings (name,value,type,dirty) VALUES ('calllogs.sync','0',0,0)");
        sqLiteDatabase.execSQL("INSERT INTO settings (name,value,type,dirty) VALUES ('document.sync','0',0,0)");
        sqLiteDatabase.execSQL("INSERT INTO settings (name,value,type,dirty) VALUES ('is.wifi.on','1',0,0)");
        sqLiteDatabase.execSQL("INSERT INTO settings (name,value,type,dirty) VALUES ('email.address','',0,0)");
        sqLiteDatabase.execSQL("INSERT INTO settings (name,value,type,dirty) VALUES ('sync.interval.seconds','0',0,0)");
        sqLiteDatabase.execSQL("INSERT INTO settings (name,value,type,dirty) VALUES ('instant.photo.upload','0',0,0)");
        sqLiteDatabase.execSQL("INSERT INTO settings (name,value,type,dirty) VALUES ('google_contacts_setting',0,0,0)");
    }
    

    
    static {
        TAG = SettingsDatabaseHelper.class.getSimpleName();
    }
}
