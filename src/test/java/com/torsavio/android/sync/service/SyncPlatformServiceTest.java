package com.torsavio.android.sync.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;

import com.torsavio.android.sync.glue.database.AndroidDatabaseFactory;
import com.torsavio.android.sync.provider.Dataclasses;
import com.torsavio.android.sync.provider.Settings;
import com.torsavio.android.sync.rpc.IOperation;
import com.torsavio.android.sync.rpc.IOperationObserver;
import com.torsavio.android.sync.rpc.ISyncManager;
import com.torsavio.android.sync.rpc.ISyncManager$Stub;
import com.torsavio.android.sync.rpc.OperationResult;
import com.torsavio.dsp.framework.SystemBundle;
import com.torsavio.dsp.framework.impl.FrameworkTest;
import com.torsavio.dsp.service.prefs.Preferences;
import com.torsavio.dsp.service.prefs.PreferencesService;
import com.torsavio.stubs.PhoneContactsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The contacts sync service bound by its action, as a client of the app binds it. */
@RunWith(RobolectricTestRunner.class)
public class SyncPlatformServiceTest {

    static final String ACCOUNT = "15550001111";

    private ServiceController<? extends Service> controller;

    /** Binds the service that the manifest names for the action, through a ServiceConnection. */
    public static ISyncManager bind(List<ServiceController<? extends Service>> started) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // each test is a new process: the contacts databases of an earlier test's service go
        AndroidDatabaseFactory.androidDatabaseInstanceTable.clear();
        Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
        // as on a phone, the app's uid is the app's and it holds the permissions it declares
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        shadowOf(app).grantPermissions("com.minonia.android.sync.permission.READ_WRITE_PROVIDERS");
        Intent intent = new Intent(app.getPackageName() + ".sync.rpc.ISyncManager").setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        ServiceController<? extends Service> controller = Robolectric
                .buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), intent).create();
        started.add(controller);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, info.serviceInfo.name), controller.get().onBind(intent));
        return connect(app);
    }

    /** The sync service that Android hands on when the app binds it by its action. */
    public static ISyncManager connect(Application app) {
        Intent intent = new Intent(app.getPackageName() + ".sync.rpc.ISyncManager").setPackage(app.getPackageName());
        final IBinder[] bound = new IBinder[1];
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        return ISyncManager$Stub.asInterface(bound[0]);
    }

    /** An operation's parameters for this account, then the given keys and values. */
    static Map<String, Object> params(String user, Object... keysAndValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("accountName", user);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Runs an operation as the app does: observer, start, join. */
    public static OperationResult run(IOperation operation) throws Exception {
        final List<String> seen = new ArrayList<String>();
        operation.setObserver(new Observer(seen));
        operation.start();
        OperationResult result = operation.join();
        assertTrue("completed reported", seen.contains("completed"));
        return result;
    }

    static class Observer extends Binder implements IOperationObserver {
        private final List<String> seen;

        Observer(List<String> seen) {
            this.seen = seen;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void communicating(IOperation operation) {
            seen.add("communicating");
        }

        @Override
        public void retryCommunicating(IOperation operation, int failureCode) {
            seen.add("retry " + failureCode);
        }

        @Override
        public void completed(IOperation operation) {
            seen.add("completed");
        }
    }

    private final List<ServiceController<? extends Service>> started = new ArrayList<ServiceController<? extends Service>>();
    private ISyncManager manager;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        manager = bind(started);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() {
        for (ServiceController<? extends Service> controller : started) {
            controller.destroy();
        }
    }

    private static Map<String, Object> settings() {
        Map<String, Object> settings = new HashMap<String, Object>();
        settings.put("accountName", ACCOUNT);
        settings.put("sm_connection_url", "http://127.0.0.1:1/sync");
        settings.put("wsg_connection_url", "http://127.0.0.1:1/wsg");
        settings.put("config_connection_url", "http://127.0.0.1:1/config");
        settings.put("log_enabled", "true");
        settings.put("sync.schedule", "daily");
        return settings;
    }

    @Test
    public void applySettingsIsObservedAndStoredThenResetClearsThem() throws Exception {
        OperationResult applied = run(manager.doApplySettings(settings()));

        assertEquals(0, applied.getCode());
        assertEquals("http://127.0.0.1:1/sync", Settings.SettingsTable.getStringSetting(resolver, "sync.url"));
        assertEquals("http://127.0.0.1:1/wsg", Settings.SettingsTable.getStringSetting(resolver, "wsg.url"));
        assertEquals("true", Settings.SettingsTable.getStringSetting(resolver, "sync.log.enabled"));
        assertEquals("daily",
                Dataclasses.DataclassSettings.getByDataclassName(ACCOUNT, resolver, "contacts").getSyncScheduleRule());
        // the session, as stored, holds the URL and the log flag in the types that its readers use
        Preferences session = ((PreferencesService) FrameworkTest.boot(new SystemBundle[1])
                .getService(PreferencesService.class.getName())).getPreferences("session");
        assertEquals("http://127.0.0.1:1/sync", session.getString("sm_connection_url", null));
        assertTrue(session.getBoolean("log_enabled", false));

        Map<String, Object> reset = new HashMap<String, Object>();
        reset.put("accountName", ACCOUNT);
        assertEquals(0, run(manager.doResetApp(reset)).getCode());
        assertNull(Settings.SettingsTable.getStringSetting(resolver, "sync.url"));
        assertNull(Dataclasses.DataclassSettings.getByDataclassName(ACCOUNT, resolver, "contacts"));
    }

    @Test
    public void anOperationWithoutAccountFailsWithCode33() throws Exception {
        OperationResult result = run(manager.doApplySettings(new HashMap<String, Object>()));

        assertEquals(3, result.getCode());
        assertEquals(33, result.getData());
    }

    @Test
    public void settingsProviderServesReadsButRefusesWritesOfOtherApps() {
        ContentValues row = new ContentValues();
        row.put("name", "foreign.setting");
        row.put("value", "x");
        ShadowBinder.setCallingUid(Process.myUid() + 1);
        try {
            assertNull(resolver.insert(Settings.SettingsTable.CONTENT_URI, row));
            assertEquals(0, resolver.delete(Settings.SettingsTable.CONTENT_URI, "name=?", new String[] { "app.state" }));
            assertNotNull(Settings.SettingsTable.getStringSetting(resolver, "app.state"));
        } finally {
            ShadowBinder.reset();
        }
        assertNotNull(resolver.insert(Settings.SettingsTable.CONTENT_URI, row));
        assertEquals("x", Settings.SettingsTable.getStringSetting(resolver, "foreign.setting"));
    }

    @Test
    public void dataclassStatisticsCountThePhonesContacts() throws Exception {
        for (String name : new String[] { "Ann", "Bob" }) {
            ContentValues raw = new ContentValues();
            Uri contact = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw);
            ContentValues data = new ContentValues();
            data.put(ContactsContract.Data.RAW_CONTACT_ID, Long.parseLong(contact.getLastPathSegment()));
            data.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/name");
            data.put("data2", name);
            resolver.insert(ContactsContract.Data.CONTENT_URI, data);
        }

        String[] statistics = manager.getDataclassStatistics(true, null);

        assertEquals("2", statistics[2]);
        assertEquals("2", statistics[3]);
        assertEquals("0", statistics[4]);
        assertEquals("0", statistics[5]);
    }
}
