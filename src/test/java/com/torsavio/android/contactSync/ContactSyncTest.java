package com.torsavio.android.contactSync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.BroadcastReceiver;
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
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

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
        session.putInt("network_retries_count_int", 0);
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

    /** A contact in the phone's address book (PhoneContactsProvider): name and mobile number. */
    public static long addPhoneContact(String given, String family, String phone) {
        Uri raw = RuntimeEnvironment.getApplication().getContentResolver().insert(RawContacts.CONTENT_URI, new ContentValues());
        long id = Long.parseLong(raw.getLastPathSegment());
        insertData(id, "vnd.android.cursor.item/name", "data2", given, "data3", family);
        insertData(id, "vnd.android.cursor.item/phone_v2", "data1", phone, "data2", "2");
        return id;
    }

    private static void insertData(long rawContactId, String mimetype, Object... columns) {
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
        RuntimeEnvironment.getApplication().getContentResolver().insert(Data.CONTENT_URI, values);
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

    /** The system starts the sync service with the last intent that the app started it with. */
    private void deliverStartedService() {
        List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        started.get(0).withIntent(intents.get(intents.size() - 1)).startCommand(0, 1);
    }

    /** An SMS as the phone delivers it: one GSM SMS-DELIVER PDU from 1234, text in the 7-bit alphabet. */
    private static Intent sms(String text) {
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(0); // no service centre address
        pdu.write(0x04); // SMS-DELIVER
        pdu.write(4); // four digits of the sender, international
        pdu.write(0x91);
        pdu.write(0x21);
        pdu.write(0x43);
        pdu.write(0); // protocol
        pdu.write(0); // 7-bit alphabet
        for (int i = 0; i < 7; i++) {
            pdu.write(0x11); // time stamp
        }
        pdu.write(text.length());
        int bits = 0;
        int buffer = 0;
        for (char c : text.toCharArray()) { // these characters have their ASCII value in the GSM alphabet
            buffer |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(buffer & 0xff);
                buffer >>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            pdu.write(buffer & 0xff);
        }
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu.toByteArray() })
                .putExtra("format", "3gpp");
    }

    /** The alarm that starts the sync service for a retry, if one is set. */
    private static ShadowAlarmManager.ScheduledAlarm retryAlarm() {
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (scheduled.operation != null
                    && "sp/action/sync".equals(shadowOf(scheduled.operation).getSavedIntent().getStringExtra("action"))) {
                alarm = scheduled;
            }
        }
        return alarm;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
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

    @Test
    public void contactDeletedOnThePhoneIsDeletedOnTheServerAndTheOthersAreNotSentAgain() throws Exception {
        addPhoneContact("Ann", "Lee", "5551234");
        long bob = addPhoneContact("Bob", "Ray", "5559876");
        addPhoneContact("Cid", "Moe", "5554321");
        assertEquals(0, sync().getCode());
        assertEquals(3, server.contacts(ACCOUNT, "CONTACTS").size());
        String[] statistics = manager.getDataclassStatistics(true, null);
        assertEquals("0 pending, 3 backed up", statistics[3] + " pending, " + statistics[4] + " backed up");

        resolver.delete(RawContacts.CONTENT_URI, RawContacts._ID + "=?", new String[] { String.valueOf(bob) });

        assertEquals(0, sync().getCode());
        String stored = serverText();
        assertEquals(stored, 2, server.contacts(ACCOUNT, "CONTACTS").size());
        assertTrue(stored, !stored.contains("5559876") && stored.contains("5551234") && stored.contains("5554321"));
        statistics = manager.getDataclassStatistics(true, null);
        assertEquals("0 pending, 2 backed up", statistics[3] + " pending, " + statistics[4] + " backed up");
    }

    @Test
    public void unavailableServerSetsTheRetryAlarmAndTheAlarmSyncsAgain() throws Exception {
        addPhoneContact("Ann", "Lee", "5551234");
        server.setUnavailable(120);

        OperationResult failed = sync();

        assertEquals(3, failed.getCode());
        assertEquals(29, failed.getData());
        assertEquals(2, failed.getExtras().get("RETRY_AFTER_TIME"));
        ShadowAlarmManager.ScheduledAlarm alarm = retryAlarm();
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 100000);

        server.setUnavailable(0);
        // the alarm goes off: the system starts the service with the alarm's intent
        started.get(0).withIntent(shadowOf(alarm.operation).getSavedIntent()).startCommand(0, 2);
        waitFor(() -> serverText().contains("5551234"));
    }

    @Test
    public void serverAlertSmsStartsASyncAndPinSmsIsRebroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the app is provisioned and contact sync is on
        com.torsavio.android.sync.utils.ContentProviderUtils.createOrUpdateSetting(resolver, "app.state", 1);
        com.torsavio.android.sync.utils.ContentProviderUtils.createOrUpdateSetting(resolver, "contacts.sync", 1);
        addPhoneContact("Ann", "Lee", "5551234");
        final List<String> pins = new ArrayList<String>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pins.add(intent.getStringExtra("parameters"));
            }
        }, new IntentFilter("sncr.intent.action.DIRECTED_SMS_RECEIVED"), Context.RECEIVER_EXPORTED);

        app.sendOrderedBroadcast(sms("//F1 CL=PIN 4711"), null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("//F1 CL=PIN 4711", pins.get(0));

        app.sendOrderedBroadcast(sms("//F1 CL=SAS TYPE=SAS"), null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        deliverStartedService();
        waitFor(() -> serverText().contains("5551234"));
    }

    @Test
    public void updateCheckReturnsTheServersStatusAndUpdateUrl() throws Exception {
        server.setLatestVersion("2.0", server.getUrl() + "/app-2.0.apk");

        OperationResult result = SyncPlatformServiceTest.run(manager.doCheckUpdates(new HashMap<String, Object>()));

        // an offered update: the app's "update available" (14) with the update's address
        assertEquals(3, result.getCode());
        assertEquals(14, result.getData());
        assertEquals(1, ((Map<?, ?>) result.getExtras().get("results_0")).get("status"));
        assertEquals(server.getUrl() + "/app-2.0.apk", result.getExtras().get("failure.updUrl"));
    }

    @Test
    public void networkLossMarksTheRetryAndTheNetworkComingBackReArmsIt() throws Exception {
        addPhoneContact("Ann", "Lee", "5551234");
        server.close();

        assertEquals(5, sync().getData());
        long lastSync = System.currentTimeMillis();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        waitFor(() -> {
            ShadowAlarmManager.ScheduledAlarm alarm = retryAlarm();
            return alarm != null && alarm.triggerAtTime <= lastSync + 120000;
        });
    }
}
