package com.torsavio.android.contactSync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.torsavio.android.sync.rpc.ISyncManager;
import com.torsavio.android.sync.rpc.OperationResult;
import com.torsavio.android.sync.service.SyncPlatformServiceTest;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.framework.SystemBundle;
import com.torsavio.dsp.framework.impl.FrameworkTest;
import com.torsavio.dsp.service.prefs.Preferences;
import com.torsavio.dsp.service.prefs.PreferencesService;
import com.torsavio.stubs.SyncMLServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Contact sync of the phone's address book with the SyncML server, through the bound ISyncManager. */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

    static final String ACCOUNT = "15550001111";
    static final String TOKEN = "nab-token-1";

    private final List<ServiceController<? extends Service>> started = new ArrayList<ServiceController<? extends Service>>();
    private SyncMLServer server;
    private ContentResolver resolver;
    private ISyncManager manager;

    @Before
    public void setUp() throws Exception {
        server = new SyncMLServer();
        server.addAccount(ACCOUNT, TOKEN);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // what provisioning leaves in the session: the phone number, the sync URL and the NAB token
        BundleContext ctx = FrameworkTest.boot(new SystemBundle[1]);
        PreferencesService prefs = (PreferencesService) ctx.getService(PreferencesService.class.getName());
        Preferences session = prefs.getPreferences("session");
        session.putString("phoneNumber", ACCOUNT);
        session.putString("sm_connection_url", server.getUrl());
        session.flush();
        Preferences account = prefs.getPreferences("account_" + ACCOUNT);
        account.putString("nabToken", TOKEN);
        account.flush();
        manager = SyncPlatformServiceTest.bind(started);
    }

    @After
    public void tearDown() {
        for (ServiceController<? extends Service> controller : started) {
            controller.destroy();
        }
        server.close();
    }

    private long addPhoneContact(String given, String family, String phone) {
        Uri raw = resolver.insert(RawContacts.CONTENT_URI, new ContentValues());
        long id = Long.parseLong(raw.getLastPathSegment());
        insertData(id, "vnd.android.cursor.item/name", "data2", given, "data3", family);
        insertData(id, "vnd.android.cursor.item/phone_v2", "data1", phone, "data2", "2");
        return id;
    }

    private void insertData(long rawContactId, String mimetype, Object... columns) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        values.put(Data.MIMETYPE, mimetype);
        for (int i = 0; i < columns.length; i += 2) {
            if (columns[i + 1] instanceof byte[]) {
                values.put((String) columns[i], (byte[]) columns[i + 1]);
            } else {
                values.put((String) columns[i], (String) columns[i + 1]);
            }
        }
        resolver.insert(Data.CONTENT_URI, values);
    }

    private OperationResult sync() throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("accountName", ACCOUNT);
        return SyncPlatformServiceTest.run(manager.doSynchronize(params, null));
    }

    private List<String> phoneValues(String mimetype, String column) {
        List<String> values = new ArrayList<String>();
        Cursor cursor = resolver.query(Data.CONTENT_URI, new String[] { column }, "mimetype=? AND deleted=0",
                new String[] { mimetype }, null);
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        return values;
    }

    private String serverText() {
        return server.contacts(ACCOUNT, "CONTACTS").values().toString();
    }

    @Test
    public void firstSyncExchangesAllContactsAndSecondSyncBringsEditsOfBothSides() throws Exception {
        long ann = addPhoneContact("Ann", "Lee", "5551234");
        insertData(ann, "vnd.android.cursor.item/email_v2", "data1", "ann@example.com", "data2", "1");
        insertData(ann, "vnd.android.cursor.item/postal-address_v2", "data4", "1 Main St", "data7", "Springfield",
                "data2", "1");
        insertData(ann, "vnd.android.cursor.item/note", "data1", "met at work");
        insertData(ann, "vnd.android.cursor.item/photo", "data15", new byte[] { 1, 2, 3, 4 });
        String bob = server.add(ACCOUNT, "CONTACTS", "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Ray;Bob;;;\r\n"
                + "TEL;CELL:5559876\r\nEND:VCARD\r\n");

        OperationResult first = sync();

        assertEquals(0, first.getCode());
        String stored = serverText();
        assertTrue(stored, stored.contains("N:Lee;Ann") && stored.contains("5551234") && stored.contains("ann@example.com")
                && stored.contains("1 Main St") && stored.contains("met at work") && stored.contains("PHOTO"));
        assertTrue(phoneValues("vnd.android.cursor.item/name", "data2").contains("Bob"));
        assertTrue(phoneValues("vnd.android.cursor.item/phone_v2", "data1").contains("5559876"));

        ContentValues number = new ContentValues();
        number.put("data1", "5550000");
        resolver.update(Data.CONTENT_URI, number, "raw_contact_id=? AND mimetype=?",
                new String[] { String.valueOf(ann), "vnd.android.cursor.item/phone_v2" });
        server.replace(ACCOUNT, "CONTACTS", bob, "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Ray;Bob;;;\r\n"
                + "TEL;CELL:5554444\r\nEND:VCARD\r\n");

        assertEquals(0, sync().getCode());
        stored = serverText();
        assertTrue(stored, stored.contains("5550000") && !stored.contains("5551234"));
        List<String> phones = phoneValues("vnd.android.cursor.item/phone_v2", "data1");
        assertTrue(phones.toString(), phones.contains("5554444") && !phones.contains("5559876"));
    }
}
