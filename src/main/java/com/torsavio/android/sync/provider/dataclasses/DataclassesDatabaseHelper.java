/*
 * Creates the dataclasses SQLite database at schema version 3 and, on upgrade, fills in the
 * account name of the contacts rows. The three tables are a list of unique class names plus
 * per-class settings and per-class sync stats, and both child tables reference dataclasses by
 * name. The account name is the device phone number, taken from a system setting override, else
 * from TelephonyManager, else from a private "session" file parsed as typed key/value entries. The
 * session-file flag and the retry counters are static, so every instance in the process shares
 * them.
 */
package com.torsavio.android.sync.provider.dataclasses;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.torsavio.android.dsp.log.Log;
import com.torsavio.android.dsp.log.LogImpl;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Opened by its constructor, so creating the helper is what runs onCreate or onUpgrade.
 */
class DataclassesDatabaseHelper extends SQLiteOpenHelper
{
    private static final String TAG;
    /**
     * Becomes true once a file named "session" (any case) is listed; nothing shown sets it back to
     * false.
     */
    public static boolean sessionFileFound;
    public static long retryDelayMillis;
    public static long maxRetryCount;
    /**
     * Counts FileNotFoundException retries across all calls in the process, so with maxRetryCount
     * 3 no more than three retries ever happen.
     */
    public static int retryCount;
    
    private Context context;
    /**
     * Null until onCreate or onUpgrade assigns it; getPhoneNumber relies on onUpgrade having set
     * it first.
     */
    protected Log log;
    
    /**
     * Passing version 3 means a stored database at version 1 or 2 goes through onUpgrade.
     */
    public DataclassesDatabaseHelper(final Context context) {
        super(context, "dataclasses.db", null, 3);
        this.context = context;
        // Opening the database here makes the schema creation or account-name update finish before
        // the constructor returns.
        this.getWritableDatabase();
    }
    
    public void onCreate(final SQLiteDatabase sqLiteDatabase) {
        // Assigned here because onCreate can be the first method to run on a new helper.
        this.log = LogImpl.getInstance();
        this.log.logDebug(DataclassesDatabaseHelper.TAG, "Dataclasses DatabaseHelper onCreate called");
        // ON CONFLICT REPLACE makes inserting an existing name replace the old row instead of
        // failing.
        sqLiteDatabase.execSQL("CREATE TABLE dataclasses (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,'name' TEXT NOT NULL UNIQUE ON CONFLICT REPLACE);");
        // A new settings row gets dirty = 1 unless the insert supplies a value.
        sqLiteDatabase.execSQL("CREATE TABLE dataclass_settings (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,dataclass_name TEXT NOT NULL,'account_name' TEXT,'sync_schedule_rule' TEXT,'sync_url' TEXT,sync_auto INTEGER,enabled INTEGER,dirty INTEGER NOT NULL DEFAULT 1, FOREIGN KEY(dataclass_name) REFERENCES dataclasses(name));");
        sqLiteDatabase.execSQL("CREATE TABLE dataclass_stats (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,dataclass_name TEXT NOT NULL,'account_name' TEXT,last_sync_time INTEGER,last_sync_status INTEGER,last_success_sync_time INTEGER,total_items_count INTEGER,synced_items_count INTEGER,pending_items_count INTEGER,last_update_time INTEGER,FOREIGN KEY(dataclass_name) REFERENCES dataclasses(name));");
    }
    
    /**
     * Returns a digits-only number with a leading "1" added to 10-digit values, or null when no
     * source gives one.
     */
    private String getPhoneNumber() {

        // A non-null override value is returned as is and skips all the normalization below.
        final String emulatedNumber = Settings.System.getString(this.context.getContentResolver(), "f1.emulate.line1Number");
        if (emulatedNumber != null) {
            return emulatedNumber;
        }
        final TelephonyManager manager = (TelephonyManager)this.context.getSystemService("phone");
        int count = 1;
        long retries = 3L;
        long delay = 3000L;
        String s = null;
        // Makes at most three attempts and sleeps 3000 ms between them, but not after the last, so
        // a device that never reports a number waits about 6 s.
        while (count <= retries) {
            try {
                s = manager.getLine1Number();
                if (s == null) {
                    this.log.logInfo(TAG, " app TelephonyManager.getLine1Number() is NULL, attempt count= %d", count);
                    if (count < retries) {
                        Thread.sleep(delay);
                    }
                    ++count;
                }
                else {
                    break;
                }
            }
            catch (Exception ex) {
                // Any exception, including an interrupted sleep, ends the attempts with s still
                // holding its last value.
                this.log.logInfo(TAG, " BuA  app getRawProperty, getDeviceMDN " + ex);
                break;
            }
        }
        if (s != null && s.startsWith("+")) {
            s = s.substring(1);
        }
        // Values starting with "0000" and empty strings count as no number.
        if (s != null && s.startsWith("0000")) {
            s = null;
        }
        else if (s != null && s.length() == 0) {
            s = null;
        }
        // Example: "5551234567" becomes "15551234567", while "+15551234567" is "15551234567" after
        // the strip above and is left as is.
        if (s != null && !s.startsWith("1") && s.length() == 10) {
            s = "1" + s;
        }
        if (s == null) {
            // Whatever the session file gives is returned without the normalization above.
            s = this.readMdnFromSessionFile();
        }
        return s;
    }
    
    /**
     * File layout is an int entry count, then per entry a UTF key, an int type tag and a value: 0
     * UTF string, 1 int length plus bytes, 2 boolean, 3 int, 4 long.
     */
    private String readMdnFromSessionFile() {
        String mdn = null;
        final String[] fileList = this.context.fileList();
        int length = 0;
        if (fileList != null) {
            length = fileList.length;
        }
        for (int i = 0; i < length; ++i) {
            if (fileList[i].equalsIgnoreCase("session")) {
                DataclassesDatabaseHelper.sessionFileFound = true;
            }
        }
        try {
            mdn = null;
            if (DataclassesDatabaseHelper.sessionFileFound) {
                // Only opened when the listing showed the file, so a missing file normally takes
                // the flag check rather than the exception path.
                final DataInputStream dataInputStream = new DataInputStream(this.context.openFileInput("session"));
                try {
                final int entryCount = dataInputStream.readInt();
                int j = 0;
                mdn = null;
                // If several phoneNumber entries appear, the last one read wins.
                while (j < entryCount) {
                    // each entry is a key, a type tag and a value of that type
                    final String key = dataInputStream.readUTF();
                    // A failure while reading one value is only printed and parsing moves on, so
                    // an EOFException from the key read outside this try is what reaches the outer
                    // catch.
                    try {
                        switch (dataInputStream.readInt()) {
                            case 0: {
                                if (key.equalsIgnoreCase("phoneNumber")) {
                                    mdn = dataInputStream.readUTF();
                                    this.log.logInfo(DataclassesDatabaseHelper.TAG, "the mdn value is %s", mdn);
                                    break;
                                }
                                dataInputStream.readUTF();
                                break;
                            }
                            case 1: {
                                final byte[] b = new byte[dataInputStream.readInt()];
                                dataInputStream.read(b);
                                break;
                            }
                            case 2: {
                                dataInputStream.readBoolean();
                                break;
                            }
                            case 3: {
                                dataInputStream.readInt();
                                break;
                            }
                            case 4: {
                                dataInputStream.readLong();
                                break;
                            }
                        }
                    }//try ends
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    ++j;
                }
                } finally {
                    // Closes the stream whether parsing finishes or throws.
                    dataInputStream.close();
                }
            }
        }
        catch (EOFException ex) {
            // mdn keeps any value read before the end of the file, so a truncated file can still
            // yield a number.
            this.log.logError(DataclassesDatabaseHelper.TAG, "End of File Exception");
        }
        catch (UnsupportedEncodingException ex) {
            this.log.logError(DataclassesDatabaseHelper.TAG, "Unsupported encoding exception");
        }
        catch (FileNotFoundException ex) {
            // These specific catches must come before IOException because they are its subclasses.
            this.log.logError(DataclassesDatabaseHelper.TAG, "1 findMdnFromSessionFile FileNotFoundException count "+retryCount);
            ex.printStackTrace();
            try {
                // Retries by recursion after a 3000 ms sleep; the result of the inner call becomes
                // this call's result.
                if(this.retryCount < maxRetryCount){
                    this.retryCount++;
                    Thread.sleep(this.retryDelayMillis);
                    mdn = readMdnFromSessionFile();
                }
                
            } catch (InterruptedException e1) {
                ex.printStackTrace();
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        
        return mdn;
    }
    
    /**
     * Runs for any stored version below 3; it changes only data in the existing tables and drops
     * or alters nothing.
     */
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        if (this.log == null) {
            this.log = LogImpl.getInstance();
        }
        this.log.logDebug(DataclassesDatabaseHelper.TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        this.log.logDebug(DataclassesDatabaseHelper.TAG, " Altering the Table to add AccountName");
        this.log.logInfo(DataclassesDatabaseHelper.TAG, "Inside the insertAccountName method");
        String phoneNumber = this.getPhoneNumber();
        // Adds the "1" prefix to a 10-digit number from the session file, which getPhoneNumber
        // returns unprefixed.
        if (phoneNumber != null && !phoneNumber.startsWith("1") && phoneNumber.length() == 10) {
            phoneNumber = "1" + phoneNumber;
        }
        // With no number found, the tables are left unchanged.
        if (phoneNumber != null) {
            // The number is bound as an argument, and only rows whose dataclass_name is 'contacts'
            // change.
            sqLiteDatabase.execSQL("update dataclass_settings set account_name = ? where dataclass_name ='contacts' ", new Object[] { phoneNumber });
            sqLiteDatabase.execSQL("update dataclass_stats set account_name = ? where dataclass_name ='contacts' ", new Object[] { phoneNumber });
        }
    }
    
    static {
        TAG = DataclassesDatabaseHelper.class.getSimpleName();
        sessionFileFound = false;
        DataclassesDatabaseHelper.retryDelayMillis = 3000L;
        DataclassesDatabaseHelper.maxRetryCount = 3L;
        retryCount = 0;
    }
}
