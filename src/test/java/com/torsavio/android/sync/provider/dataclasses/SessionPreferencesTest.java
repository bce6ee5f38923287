package com.torsavio.android.sync.provider.dataclasses;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;

import com.torsavio.android.AccountsSession;
import com.torsavio.android.Session;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.framework.SystemBundle;
import com.torsavio.dsp.framework.impl.FrameworkTest;
import com.torsavio.dsp.service.prefs.Preferences;
import com.torsavio.dsp.service.prefs.PreferencesService;

import java.util.Collections;
import java.util.HashSet;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SessionPreferencesTest {

    private static BundleContext start() throws Exception {
        SystemBundle[] system = new SystemBundle[1];
        BundleContext ctx = FrameworkTest.boot(system);
        system[0].start();
        return ctx;
    }

    private static Preferences session(BundleContext ctx) {
        return ((Session) ctx.getService(Session.class.getName())).getPreferences();
    }

    @Test
    public void valuesPersistPerNameAcrossARestart() throws Exception {
        BundleContext ctx = start();
        Preferences prefs = session(ctx);
        prefs.putString("phoneNumber", "5551234567");
        prefs.putBoolean("phProvisionState", true);
        prefs.putInt("smSyncMode", 201);
        prefs.putLong("SyncHandler/lastSyncTime", 1234567890123L);
        prefs.putByteArray("anchor", new byte[] {1, 2, 3});
        prefs.put("network_retries_count_int", "4", Preferences.TYPE_INT);
        prefs.putString("dropped", "x");
        prefs.remove("dropped");
        prefs.flush();
        Preferences account = ((AccountsSession) ctx.getService(AccountsSession.class.getName()))
                .getAccountPreferences(ctx, "5551234567");
        account.putString("nabToken", "token");
        account.save();

        BundleContext restarted = start();
        Preferences again = session(restarted);
        assertEquals("5551234567", again.getString("phoneNumber", null));
        assertTrue(again.getBoolean("phProvisionState", false));
        assertEquals(201, again.getInt("smSyncMode", -1));
        assertEquals(1234567890123L, again.getLong("SyncHandler/lastSyncTime", 0));
        assertArrayEquals(new byte[] {1, 2, 3}, again.getByteArray("anchor", null));
        assertEquals(4, again.getInt("network_retries_count_int", 3));
        assertFalse(again.contains("dropped"));
        assertEquals(new HashSet<Object>(Arrays.asList("phoneNumber", "phProvisionState", "smSyncMode",
                "SyncHandler/lastSyncTime", "anchor", "network_retries_count_int")),
                new HashSet<Object>(Collections.list(again.keys())));
        // the session's phoneNumber account answers framework properties of lowest rank
        assertEquals("token", restarted.getProperty("nabToken"));
        assertEquals("5551234567", restarted.getProperty("phoneNumber"));

        again.clear();
        again.flush();
        assertEquals(0, session(start()).size());
        assertTrue(((PreferencesService) restarted.getService(PreferencesService.class.getName()))
                .hasPreferences(AccountsSession.PREFERENCES_PREFIX + "5551234567"));
    }

    @Test
    public void theSessionFileIsTheOneTheDataclassesDatabaseReads() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setLine1Number("0000000000");
        new DataclassesDatabaseHelper(context).close();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("dataclasses.db").getPath(), null, 0);
        db.execSQL("insert into dataclass_settings (dataclass_name) values ('contacts')");
        db.setVersion(2);
        db.close();
        Preferences prefs = session(start());
        prefs.putInt("smSyncMode", 200);
        prefs.putString("phoneNumber", "5551234567");
        prefs.flush();

        // the upgrade from version 2 takes the account name from the session file
        db = new DataclassesDatabaseHelper(context).getReadableDatabase();
        Cursor cursor = db.rawQuery("select account_name from dataclass_settings", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("15551234567", cursor.getString(0));
        cursor.close();
        db.close();
        assertNull(session(start()).getString("missing", null));
    }
}
