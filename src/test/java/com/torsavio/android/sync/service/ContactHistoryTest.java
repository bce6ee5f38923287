package com.torsavio.android.sync.service;

import android.app.Service;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.bridato.syncdrive.android.model.nab.SyncServiceSeam;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContactsViewPager;
import com.bridato.syncdrive.android.ui.nab.ContactCleanUpDetails;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.torsavio.android.dsp.service.prefs.AndroidPreferencesService;
import com.torsavio.android.sync.glue.cache.ContactHistoryCacheManagerImpl;
import com.torsavio.android.sync.rpc.IOperation;
import com.torsavio.android.sync.rpc.ISyncManager;
import com.torsavio.android.sync.rpc.OperationResult;
import com.torsavio.dsp.framework.impl.Framework;
import com.torsavio.dsp.service.prefs.Preferences;
import com.torsavio.dsp.service.prefs.PreferencesService;
import com.torsavio.stubs.SyncMLServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Contact history and clean-up through ISyncManager against the sync server stand-in: the
 * snapshot of the last days' changes, the rollback of the server's store, and dedupe.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactHistoryTest {

    private static final String USER = "5551230001";
    private static final String TOKEN = "nab-token-1";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private SyncMLServer server;
    private Context context;
    private ISyncManager manager;
    private final List<ServiceController<? extends Service>> started = new ArrayList<ServiceController<? extends Service>>();
    private File snapshotFolder;
    private long today;

    @Before
    public void setUp() throws Exception {
        server = new SyncMLServer();
        server.addAccount(USER, TOKEN);
        context = RuntimeEnvironment.getApplication();
        today = System.currentTimeMillis() / DAY * DAY + DAY / 2;
        Framework framework = new Framework();
        Hashtable<String, Object> config = new Hashtable<String, Object>();
        config.put("systembundle.activators", new Vector<Object>());
        framework.init(config);
        framework.registerServiceObject(Context.class.getName(), context);
        framework.registerService(PreferencesService.class.getName(), AndroidPreferencesService.class.getName());
        framework.start();
        PreferencesService preferences = (PreferencesService) framework.getService(PreferencesService.class.getName());
        Preferences session = preferences.getPreferences("session");
        session.putString("sm_connection_url", server.getUrl());
        session.putString("phoneNumber", USER);
        session.flush();
        Preferences account = preferences.getPreferences("account_" + USER);
        account.putString("nabToken", TOKEN);
        account.flush();
        manager = SyncPlatformServiceTest.bind(started);
        // the snapshot is streamed to the app's files folder by its path on a device, relative
        snapshotFolder = new File("data/data/" + context.getPackageName() + "/files");
        snapshotFolder.mkdirs();
        ContactHistoryCacheManagerImpl.getInstance().deleteContactHistoryCache();
    }

    @After
    public void tearDown() {
        for (ServiceController<? extends Service> controller : started) {
            controller.destroy();
        }
        server.close();
        new File(snapshotFolder, "snapshot_response.txt").delete();
        for (File folder = snapshotFolder; folder != null && !folder.getPath().equals("data"); folder = folder.getParentFile()) {
            folder.delete();
        }
        new File("data").delete();
    }

    private static Map<String, Object> params(Object... keysAndValues) {
        return SyncPlatformServiceTest.params(USER, keysAndValues);
    }

    private static OperationResult run(IOperation operation) throws Exception {
        return SyncPlatformServiceTest.run(operation);
    }

    private static String vcard(String last, String first, String tel) {
        return "BEGIN:VCARD\r\nVERSION:2.1\r\nN:" + last + ";" + first + "\r\nTEL;CELL:" + tel + "\r\nEND:VCARD\r\n";
    }

    /** Changes on the server five days ago, yesterday and today. */
    private void changeOverDays() {
        server.setClock(today - 5 * DAY);
        String ann = server.add(USER, "CONTACTS", vcard("Lane", "Ann", "5550001"));
        server.setClock(today - DAY);
        server.replace(USER, "CONTACTS", ann, vcard("Lane", "Anna", "5550001"));
        String bob = server.add(USER, "CONTACTS", vcard("Stone", "Bob", "5550002"));
        server.setClock(today);
        server.delete(USER, "CONTACTS", bob);
    }

    private OperationResult snapshot() throws Exception {
        return run(manager.doPrepareRollback(params("PACKAGE_NAME", context.getPackageName())));
    }

    @Test
    public void theSnapshotListsTheChangesByDay() throws Exception {
        changeOverDays();
        assertEquals(0, snapshot().getCode());

        ContactHistoryCacheManagerImpl cache = ContactHistoryCacheManagerImpl.getInstance();
        String today = String.valueOf(cache.getContactFromCacheWithKey("0"));
        String yesterday = String.valueOf(cache.getContactFromCacheWithKey("1"));
        String lastWeek = String.valueOf(cache.getContactFromCacheWithKey("8"));
        assertTrue(today, today.contains("Deleted") && today.contains("Bob"));
        assertTrue(yesterday, yesterday.contains("Updated") && yesterday.contains("Anna"));
        assertTrue(yesterday, yesterday.contains("Added") && yesterday.contains("Bob"));
        assertTrue(lastWeek, lastWeek.contains("Added") && lastWeek.contains("Ann"));
        assertFalse(lastWeek, lastWeek.contains("Anna"));
    }

    @Test
    public void twoClientsJoiningOneRunningSyncBothGetItsResult() throws Exception {
        // a slow server: the sync is still on while both clients wait in join
        server.setDelay(1000);
        IOperation sync = manager.doSynchronize(params(), null);
        sync.start();
        List<Integer> codes = new Vector<Integer>();
        Thread[] clients = new Thread[2];
        for (int i = 0; i < 2; i++) {
            clients[i] = new Thread(() -> {
                try {
                    codes.add(sync.join().getCode());
                } catch (android.os.RemoteException e) {
                    throw new AssertionError(e);
                }
            });
            clients[i].start();
        }
        SyncServiceSeam.awaitTrue(() -> clients[0].getState() == Thread.State.WAITING
                && clients[1].getState() == Thread.State.WAITING);
        for (Thread client : clients) {
            client.join(15000);
        }
        assertEquals("each client's join returns the sync's result", "[0, 0]", codes.toString());
    }

    private List<String> phoneGivenNames() {
        List<String> names = new ArrayList<String>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {"data2"},
                "mimetype=? AND deleted=0", new String[] {"vnd.android.cursor.item/name"}, null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    @Test
    public void aRollbackTakesTheStoreBackToTheChosenDayAndTellsTheDate() throws Exception {
        changeOverDays();
        assertEquals(0, run(manager.doSynchronize(params(), null)).getCode());
        assertEquals("[Anna]", phoneGivenNames().toString());
        assertEquals(0, run(manager.doApplyRollback(params("rollbackday", "2"))).getCode());

        Map<String, String> contacts = server.contacts(USER, "CONTACTS");
        assertEquals(1, contacts.size());
        assertTrue(contacts.values().iterator().next().contains("N:Lane;Ann\r\n"));
        assertEquals(0, run(manager.doSynchronize(params(), null)).getCode());
        assertEquals("[Ann]", phoneGivenNames().toString());
        String expected = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
                .format(new java.util.Date(today - today % DAY - 2 * DAY));
        assertEquals(expected, snapshot().getExtras().get("last-rollback-date"));
    }

    @Test
    public void dedupeMergesContactsWithTheSameNameAndNumber() throws Exception {
        server.add(USER, "CONTACTS", vcard("Lane", "Ann", "5550001"));
        server.add(USER, "CONTACTS", vcard("Lane", "Ann", "5550001") .replace("END:VCARD", "EMAIL:ann@example.org\r\nEND:VCARD"));
        server.add(USER, "CONTACTS", vcard("Stone", "Bob", "5550002"));

        OperationResult result = run(manager.doDedupe(params()));
        assertEquals(0, result.getCode());
        List<List<Map<String, String>>> deduped = (List) result.getExtras().get("dedupeResponse");
        assertEquals(1, deduped.size());
        assertEquals(3, deduped.get(0).size());
        assertEquals("merged-contact", deduped.get(0).get(0).get("type"));
        assertEquals("Ann", deduped.get(0).get(0).get("first-name"));
        assertEquals("5550001", deduped.get(0).get(1).get("mobile-no"));
        Map<String, String> contacts = server.contacts(USER, "CONTACTS");
        assertEquals(2, contacts.size());
        assertTrue(contacts.values().iterator().next().contains("EMAIL:ann@example.org"));

        OperationResult again = run(manager.doDedupe(params()));
        assertEquals(0, again.getCode());
        assertNull(again.getExtras().get("dedupeResponse"));
    }

    @Test
    public void theContactsScreensCleanUpShowsTheMergedDuplicates() throws Exception {
        server.add(USER, "CONTACTS", vcard("Lane", "Ann", "5550001"));
        server.add(USER, "CONTACTS", vcard("Lane", "Ann", "5550001").replace("END:VCARD", "EMAIL:ann@example.org\r\nEND:VCARD"));
        server.add(USER, "CONTACTS", vcard("Stone", "Bob", "5550002"));
        new SyncServiceSeam(false);
        ContactsViewPager contacts = Robolectric.buildActivity(ContactsViewPager.class).setup().get();
        contacts.onOptionsItemSelected((MenuItem) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MenuItem.class}, (proxy, method, args) -> "getItemId".equals(method.getName()) ? R.id.cJ : null));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // sync, dedupe on the server, sync again, then the clean-up details
        Intent[] opened = new Intent[1];
        SyncServiceSeam.awaitTrue(() -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
                if (next.getComponent() != null && ContactCleanUpDetails.class.getName().equals(next.getComponent().getClassName())) {
                    opened[0] = next;
                }
            }
            return opened[0] != null;
        });
        assertEquals("[Ann, Bob]", phoneGivenNames().stream().sorted().toList().toString());
        ContactCleanUpDetails details = Robolectric.buildActivity(ContactCleanUpDetails.class, opened[0]).setup().get();
        ListView list = (ListView) details.findViewById(R.id.dE);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ann Lane", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(context.getString(R.string.cleanup_merged_count, 2),
                ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }
}
