package com.bridato.syncdrive.android.ui.nab;

import static com.bridato.syncdrive.android.model.nab.SyncServiceSeam.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.nab.SyncServiceSeam;
import com.bridato.syncdrive.android.model.nab.Util.ComplexPreferences;
import com.bridato.syncdrive.android.model.nab.model.SignUpObject;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.StartApp;
import com.bridato.syncdrive.android.ui.nab.util.NabParcellable;
import com.bridato.syncdrive.android.ui.gui.activities.BackupContactAction;
import com.bridato.syncdrive.android.ui.gui.activities.ContactCleanUpActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ContactsViewPager;
import com.torsavio.android.sync.glue.cache.ContactHistoryCacheManagerImpl;
import com.bridato.syncdrive.android.ui.nab.model.DataPlan;
import com.bridato.syncdrive.android.ui.nab.model.SettingsRow;
import com.torsavio.android.sync.provider.Settings;
import com.bridato.syncdrive.android.ui.nab.util.DevicemangementActivity;
import com.torsavio.stubs.WsgServer;
import com.bridato.syncdrive.android.CloudStoreRule;
import com.bridato.syncdrive.android.ui.gui.activities.ContactsScreensTest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The contacts backup screens of the side menu: settings, quota, devices and the receivers as the running app
 * drives its own sync service against the WSG stand-in, the others against the sync service seen
 * at its ISyncManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsBackupScreensTest {

    /** the WSG user of the start's account, as its sign-up leaves it */
    private static final String USER = "1" + StartApp.NUMBER;
    private final Application app = RuntimeEnvironment.getApplication();

    private static void confirmLatestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void accountChangeAndCompanionLogoutReceivers() throws Exception {
        StartApp start = ContactsScreensTest.signUp(app);
        try {
            SharedPreferences google = app.getSharedPreferences("google_contacts_pref", 0);
            google.edit().putBoolean("old@gmail.com", true).commit();
            shadowOf(AccountManager.get(app)).addAccount(new Account("new@gmail.com", "com.google"));
            app.sendBroadcast(new Intent("android.accounts.LOGIN_ACCOUNTS_CHANGED"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Map.of("new@gmail.com", false), google.getAll());

            // the companion's logout resets the tokens that the sign-up left, through the sync service
            SharedPreferences tokens = app.getSharedPreferences("ch_prefs", 0);
            assertFalse(tokens.getString("sl_token", "").isEmpty());
            app.sendBroadcast(new Intent("com.galsavik.mhood.services.action.LOGOUT_FINISHED"));
            SyncServiceSeam.awaitTrue(() -> tokens.getString("sl_token", "").isEmpty());
        } finally {
            ContactsScreensTest.close(start);
        }
    }

    /** Taps the settings row of this id and answers its dialog with OK. */
    private static AlertDialog openSetting(ListView list, int id) {
        int position = 0;
        while (((SettingsRow) list.getAdapter().getItem(position))._id != id) {
            position++;
        }
        list.performItemClick(null, position, id);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The settings screen of the signed-up user, its sync service against the WSG stand-in. */
    private NabSettingsActivity openSettings() {
        NabSettingsActivity settings = Robolectric.buildActivity(NabSettingsActivity.class).setup().get();
        // the screen asks for the account summary and stores it
        SyncServiceSeam.awaitTrue(() -> storedSummary() != null);
        return settings;
    }

    private SignUpObject storedSummary() {
        return ComplexPreferences.getComplexPreferences(app, "ch_prefs", 0).getObject("sign_up_object_13_5", SignUpObject.class);
    }

    @Test
    public void settingsStoreTheAccountSummaryAndSendTheEmail() throws Exception {
        StartApp start = ContactsScreensTest.signUp(app);
        WsgServer wsg = start.wsg;
        try {
            ListView list = (ListView) openSettings().getSettingsFragment().getView().findViewById(android.R.id.list);
            assertEquals(List.of("NAB_FREE", "NAB_PLUS"), storedSummary().getSortedFeatures().stream().map(f -> f.featureCode).toList());
            assertEquals("NAB_FREE", storedSummary().featureCode);
            // the e-mail address that the user gave at the sign-up
            assertEquals("ann@example.com", storedSummary().email);
            assertEquals("ann@example.com", Settings.SettingsTable.getStringSetting(app.getContentResolver(), "email.address"));

            AlertDialog network = openSetting(list, 1);
            ((RadioButton) network.findViewById(R.id.network_wifi_and_mobile)).setChecked(true);
            network.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Integer.valueOf(0), Settings.SettingsTable.getIntSetting(app.getContentResolver(), "is.wifi.on"));

            AlertDialog email = openSetting(list, 3);
            ((EditText) email.findViewById(R.id.et)).setText("ann@example.org");
            email.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            SyncServiceSeam.awaitTrue(() -> "ann@example.org".equals(storedSummary().email));
            assertEquals("ann@example.org", wsg.account(USER).email);
            assertEquals("ann@example.org", Settings.SettingsTable.getStringSetting(app.getContentResolver(), "email.address"));
        } finally {
            ContactsScreensTest.close(start);
        }
    }

    @Test
    public void settingsUpgradeListsThePlansAndChoosingOneUpdatesTheAccount() throws Throwable {
        StartApp start = ContactsScreensTest.signUp(app);
        WsgServer wsg = start.wsg;
        CloudStoreRule cloud = new CloudStoreRule();
        // the cloud store for this test only: the settings screen reads the storage use at most once a minute
        try {
            cloud.apply(new Statement() {
                @Override
                public void evaluate() throws Throwable {
                    // the sign-up chose the free plan; the cloud store holds 1 MB of the user's files
                    wsg.account(USER).featureCode = "NAB_FREE";
                    cloud.server.put(CloudStoreRule.USER, "default", "/a.jpg", new byte[1024 * 1024]);
                    View screen = openSettings().getSettingsFragment().getView();
                    TextView meter = (TextView) screen.findViewById(R.id.lD);
                    SyncServiceSeam.awaitTrue(() -> meter.getVisibility() == View.VISIBLE);
                    // the stand-ins' figures: the cloud store's use of its total, the summary's plan
                    assertEquals("1 MB of 5 GB used (0%)", meter.getText().toString());
                    screen.findViewById(R.id.lB).performClick();
                    Intent next = shadowOf(app).getNextStartedActivity();
                    assertEquals(QuotaManagement.class.getName(), next.getComponent().getClassName());

                    QuotaManagement quota = Robolectric.buildActivity(QuotaManagement.class, next).setup().get();
                    View plans = quota.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
                    ListView list = (ListView) plans.findViewById(android.R.id.list);
                    shadowOf(Looper.getMainLooper()).idle();
                    assertEquals("Your plan: 500 MB", ((TextView) plans.findViewById(R.id.dx)).getText().toString());
                    // the header and footer rows around the other plan of the summary
                    assertEquals(3, list.getAdapter().getCount());
                    assertEquals("NAB_PLUS", ((DataPlan) list.getAdapter().getItem(1)).id);
                    list.performItemClick(null, 1, 0);
                    plans.findViewById(R.id.hC).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                    SyncServiceSeam.awaitTrue(quota::isFinishing);
                    assertEquals("NAB_PLUS", wsg.account(USER).featureCode);
                    assertEquals("NAB_PLUS", storedSummary().featureCode);
                }
            }, Description.EMPTY).evaluate();
        } finally {
            ContactsScreensTest.close(start);
        }
    }

    private static void cloudEndpoint(WsgServer wsg, String id, String name) {
        Map<String, String> endpoint = new HashMap<>();
        endpoint.put("type", "cloud");
        endpoint.put("@name", name);
        endpoint.put("contacts", "12");
        wsg.account(USER).endpoints.put(id, endpoint);
    }

    @Test
    public void settingsDevicesListDeleteAnotherAndThisOne() throws Exception {
        // the phone (9 characters in front of its device id in the ids of the phones that synced the contacts)
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("350000000000001");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(StartApp.NUMBER);
        StartApp start = ContactsScreensTest.signUp(app);
        WsgServer wsg = start.wsg;
        try {
            cloudEndpoint(wsg, "cloud-24-350000000000001", "This phone");
            cloudEndpoint(wsg, "cloud-24-350000000000002", "Old phone");
            DevicemangementActivity devices = openDevices();
            ListView list = (ListView) devices.findViewById(android.R.id.list);
            assertEquals("This phone", ((TextView) devices.findViewById(R.id.du)).getText().toString());
            assertEquals("Old phone", list.getAdapter().getItem(0));

            list.performItemClick(null, 0, 0);
            confirmLatestDialog();
            SyncServiceSeam.awaitTrue(() -> list.getAdapter().getCount() == 0);
            assertEquals(List.of("cloud-24-350000000000001"), new ArrayList<>(wsg.account(USER).endpoints.keySet()));

            // deleting this phone resets the app
            devices.findViewById(R.id.dt).performClick();
            confirmLatestDialog();
            SyncServiceSeam.awaitTrue(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && app.getString(R.string.fx).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            assertTrue(wsg.account(USER).endpoints.isEmpty());
            confirmLatestDialog();
            SyncServiceSeam.awaitTrue(devices::isFinishing);
            assertEquals(null, storedSummary());
        } finally {
            ContactsScreensTest.close(start);
        }
    }

    /** Settings' devices row: the devices screen, once it lists the other devices. */
    private DevicemangementActivity openDevices() {
        ListView rows = (ListView) openSettings().getSettingsFragment().getView().findViewById(android.R.id.list);
        openSetting(rows, 6);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DevicemangementActivity.class.getName(), next.getComponent().getClassName());
        DevicemangementActivity devices = Robolectric.buildActivity(DevicemangementActivity.class, next).setup().get();
        ListView list = (ListView) devices.findViewById(android.R.id.list);
        SyncServiceSeam.awaitTrue(() -> list.getAdapter().getCount() > 0);
        return devices;
    }

    @Test
    public void settingsDevicesListDeletesTheNamedDeviceAfterAnUnnamedOne() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("350000000000001");
        StartApp start = ContactsScreensTest.signUp(app);
        WsgServer wsg = start.wsg;
        try {
            cloudEndpoint(wsg, "cloud-24-350000000000003", null);
            wsg.account(USER).endpoints.get("cloud-24-350000000000003").remove("@name");
            cloudEndpoint(wsg, "cloud-24-350000000000002", "Old phone");
            ListView list = (ListView) openDevices().findViewById(android.R.id.list);

            int old = 0;
            while (!"Old phone".equals(list.getAdapter().getItem(old))) {
                old++;
            }
            int listed = wsg.account(USER).endpoints.size();
            list.performItemClick(null, old, old);
            confirmLatestDialog();
            SyncServiceSeam.awaitTrue(() -> wsg.account(USER).endpoints.size() == listed - 1);
            Set<String> left = wsg.account(USER).endpoints.keySet();
            assertTrue(left.toString(), left.contains("cloud-24-350000000000003") && !left.contains("cloud-24-350000000000002"));
        } finally {
            ContactsScreensTest.close(start);
        }
    }

    @Test
    public void historyListsTheChangesByDayAndOpensADay() throws Exception {
        SyncServiceSeam seam = new SyncServiceSeam();
        // the sync service's prepare-rollback keeps the changes of each day in its history cache
        ContactHistoryCacheManagerImpl.getInstance().addContactToCache(new ArrayList<>(List.of("DISP_NAME Ann", "DISP_NAME Bob")), "0");
        ContactHistoryCacheManagerImpl.getInstance().addContactToCache(new ArrayList<>(List.of("DISP_NAME Cy")), "2");
        Map snapshot = (Map) seam.call(NabActions.SNAPSHOT, new HashMap<>());
        assertTrue(seam.calls.contains("doPrepareRollback"));
        assertEquals(List.of("2 changes", new NabUtil(app, null).getDate(2) + " - 3 changes"), snapshot.get("noOfContacts"));

        NabParcellable extras = new NabParcellable();
        extras.setData(snapshot);
        ContactHistory history = Robolectric.buildActivity(ContactHistory.class,
                new Intent(app, ContactHistory.class).putExtra("snapshotExtras", extras)).setup().get();
        ListView list = (ListView) history.findViewById(R.id.gA);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        SyncServiceSeam.awaitTrue(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && SnapshotDetails.class.getName().equals(next.getComponent().getClassName());
        });
        Intent day = shadowOf(app).getNextStartedActivity();
        assertEquals(2, day.getIntExtra("rollbackday", -1));

        // rolling back to that day: the service rolls back, syncs and takes a new snapshot
        SnapshotDetails details = Robolectric.buildActivity(SnapshotDetails.class, day).setup().get();
        details.onOptionsItemSelected((com.actionbarsherlock.view.MenuItem) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {com.actionbarsherlock.view.MenuItem.class},
                (proxy, method, args) -> "getItemId".equals(method.getName()) ? R.id.menu_undo : null));
        confirmLatestDialog();
        SyncServiceSeam.awaitTrue(() -> seam.calls.lastIndexOf("doPrepareRollback") > seam.calls.indexOf("doApplyRollback")
                && seam.calls.indexOf("doApplyRollback") > 0);
        assertEquals("2", seam.maps.get(seam.calls.indexOf("doApplyRollback")).get("rollbackday"));
        assertEquals("doSynchronize", seam.calls.get(seam.calls.indexOf("doApplyRollback") + 1));
    }

    /** Taps the button of a contacts action screen and waits until it has finished. */
    private static void runAction(com.bridato.syncdrive.android.ui.gui.activities.NabActionActivity screen) {
        ((android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0))
                .getChildAt(1).performClick();
        SyncServiceSeam.awaitTrue(screen::isFinishing);
    }

    @Test
    public void backUpOpensTheContactsAndCleanUpTheMergedDuplicates() {
        SyncServiceSeam seam = new SyncServiceSeam();
        BackupContactAction backup = Robolectric.buildActivity(BackupContactAction.class).setup().get();
        assertEquals(app.getString(R.string.backup_contacts), String.valueOf(backup.getSupportActionBar().getTitle()));
        runAction(backup);
        assertTrue(seam.calls.contains("doSynchronize"));
        assertEquals(ContactsViewPager.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        List<List<Map<String, String>>> merged = List.of(List.of(Map.of("type", "merged-contact", "first-name", "Ann")));
        seam.answer("doDedupe", ok("dedupeResponse", merged));
        ContactCleanUpActivity cleanUp = Robolectric.buildActivity(ContactCleanUpActivity.class).setup().get();
        assertEquals(app.getString(R.string.contacts_cleanup), String.valueOf(cleanUp.getSupportActionBar().getTitle()));
        runAction(cleanUp);
        assertEquals("doDedupe", seam.calls.get(seam.calls.size() - 1));
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactCleanUpDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(merged, ((NabParcellable) details.getParcelableExtra("DEDUPED_LIST")).getData());
    }
}
