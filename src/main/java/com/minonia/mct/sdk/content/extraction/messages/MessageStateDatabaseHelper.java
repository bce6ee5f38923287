/*
 * Creates and versions the SQLite database holding message_state rows, each pairing a client id
 * with an optional server id. The schema version is fixed at 1; onUpgrade drops and recreates the
 * table, discarding every stored state.
 */
package com.minonia.mct.sdk.content.extraction.messages;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.minonia.util.Log;

/**
 * DatabaseHelper class handles database management tasks like creation and version management
 * of the message_state table.
 */
public class MessageStateDatabaseHelper extends SQLiteOpenHelper {
    
    private final String dbName;
    private final Log log;
    
    public MessageStateDatabaseHelper(Context context, Log log, String dbName) {
        // A null factory selects the default cursor; version 1 is compared with the stored version
        // to decide whether onUpgrade runs.
        super(context, dbName, null, 1);
        this.dbName = dbName;
        this.log = log;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE message_state (" + "_id INTEGER PRIMARY KEY," + "client_id TEXT," + "server_id TEXT" + ");";
        db.execSQL(sql);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS message_state");
        onCreate(db);
    }
    
    public final String getDbName() {
        return this.dbName;
    }
    
}
