package com.bridato.syncdrive.android.ui.nab;

import static com.bridato.syncdrive.android.model.nab.SyncServiceSeam.ok;
import static org.junit.Assert.assertEquals;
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
import com.bridato.syncdrive.android.ui.nab.util.NabParcellable;
import com.bridato.syncdrive.android.ui.gui.activities.BackupContactAction;
import com.bridato.syncdrive.android.ui.gui.activities.ContactCleanUpActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ContactsViewPager;
import com.torsavio.android.sync.glue.cache.ContactHistoryCacheManagerImpl;
import com.bridato.syncdrive.android.ui.nab.model.DataPlan;
import com.bridato.syncdrive.android.ui.nab.model.SettingsRow;
import com.torsavio.android.sync.provider.Settings;
import com.torsavio.android.sync.rpc.OperationResult;
import com.torsavio.android.sync.utils.ContentProviderUtils;
import com.bridato.syncdrive.android.ui.nab.util.DevicemangementActivity;
import com.torsavio.android.wsgModel.Endpoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The contacts backup screens of the side menu against the sync service seen at its ISyncManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsBackupScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static Endpoint endpoint(String type, String id, String name, String contacts) {
        Endpoint endpoint = new Endpoint();
        endpoint.setEndpointType(type);
        endpoint.setEndpointId(id);
        endpoint.setName(name);
        endpoint.addAttribute("contacts", contacts);
        return endpoint;
    }

    private static void confirmLatestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void devicesListDeleteAnotherAndThisOne() {
        SyncServiceSeam seam = new SyncServiceSeam();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("350000000000001");
        seam.answer("doGetEndpointDetails", ok("endpointList", List.of(
                endpoint("cloud", "endpoint-350000000000001", "This phone", "12"),
                endpoint("cloud", "endpoint-350000000000002", "Old phone", "5"),
                endpoint("google.portal", "endpoint-g", "Google", "0"))));
        DevicemangementActivity devices = Robolectric.buildActivity(DevicemangementActivity.class).setup().get();
        ListView list = (ListView) devices.findViewById(android.R.id.list);
        SyncServiceSeam.awaitTrue(() -> list.getAdapter().getCount() > 0);
        assertEquals("This phone", ((TextView) devices.findViewById(R.id.du)).getText().toString());
        assertEquals("Old phone", list.getAdapter().getItem(0));

        list.performItemClick(null, 0, 0);
        confirmLatestDialog();
        SyncServiceSeam.awaitTrue(() -> seam.calls.contains("doDeleteEndpointDetails"));
        assertEquals("endpoint-350000000000002", seam.maps.get(seam.calls.size() - 1).get("endpointId"));
        SyncServiceSeam.awaitTrue(() -> list.getAdapter().getCount() == 0);

        // deleting this phone resets the app
        devices.findViewById(R.id.dt).performClick();
        confirmLatestDialog();
        SyncServiceSeam.awaitTrue(() -> seam.calls.lastIndexOf("doDeleteEndpointDetails") > 1);
        assertEquals("endpoint-350000000000001", seam.maps.get(seam.calls.size() - 1).get("endpointId"));
        SyncServiceSeam.awaitTrue(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && app.getString(R.string.fx).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        confirmLatestDialog();
        SyncServiceSeam.awaitTrue(devices::isFinishing);
        assertTrue(seam.calls.contains("doResetApp"));
    }

    @Test
    public void quotaListsThePlansAndChoosingOneUpdatesTheAccount() {
        SyncServiceSeam seam = new SyncServiceSeam();
        Hashtable<String, Vector<String>> plans = new Hashtable<>();
        plans.put("F5", new Vector<>(List.of("true", "5 GB", "5120", "0", "MONTHLY")));
        plans.put("F25", new Vector<>(List.of("false", "25 GB", "25600", "3.99", "MONTHLY")));
        plans.put("F50", new Vector<>(List.of("false", "50 GB", "51200", "5.99", "MONTHLY")));
        OperationResult summary = ok("available_feature_codes", plans, "existing_feature_code", "F5");
        ComplexPreferences prefs = ComplexPreferences.getComplexPreferences(app, "ch_prefs", 0);
        prefs.putObject("sign_up_object_13_5", SignUpObject.parseSignUpGetAccountSummaryResponse(app, summary.getExtras()));
        prefs.commit();
        seam.answer("doGetAccountSummary", summary);

        QuotaManagement quota = Robolectric.buildActivity(QuotaManagement.class).setup().get();
        View screen = quota.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        SyncServiceSeam.awaitTrue(() -> seam.calls.contains("doGetAccountSummary"));
        shadowOf(Looper.getMainLooper()).idle();
        // the header and footer rows around the two other plans, the biggest first
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("F50", ((DataPlan) list.getAdapter().getItem(1)).id);

        list.performItemClick(null, 2, 0);
        screen.findViewById(R.id.hC).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        SyncServiceSeam.awaitTrue(quota::isFinishing);
        assertEquals("F25", seam.maps.get(seam.calls.indexOf("doUpdateAccount")).get("featureCode"));
        // the plans above the new one are marked up
        assertTrue(((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.plan_name)).getText().toString().endsWith("\u2191"));
    }

    @Test
    public void accountChangeAndCompanionLogoutReceivers() {
        SyncServiceSeam seam = new SyncServiceSeam();
        ContentProviderUtils.createOrUpdateSetting(app.getContentResolver(), "app.state", 1);
        SharedPreferences google = app.getSharedPreferences("google_contacts_pref", 0);
        google.edit().putBoolean("old@gmail.com", true).commit();
        shadowOf(AccountManager.get(app)).addAccount(new Account("new@gmail.com", "com.google"));
        app.sendBroadcast(new Intent("android.accounts.LOGIN_ACCOUNTS_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Map.of("new@gmail.com", false), google.getAll());

        app.sendBroadcast(new Intent("com.galsavik.mhood.services.action.LOGOUT_FINISHED"));
        SyncServiceSeam.awaitTrue(() -> seam.calls.contains("doResetApp"));
        assertEquals("resettoken", seam.maps.get(seam.calls.indexOf("doResetApp")).get("resettoken"));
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

    @Test
    public void settingsNetworkAndEmail() {
        new SyncServiceSeam();
        NabSettingsActivity settings = Robolectric.buildActivity(NabSettingsActivity.class).setup().get();
        ListView list = (ListView) settings.getSettingsFragment().getView().findViewById(android.R.id.list);

        AlertDialog network = openSetting(list, 1);
        ((RadioButton) network.findViewById(R.id.network_wifi_and_mobile)).setChecked(true);
        network.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(0), Settings.SettingsTable.getIntSetting(app.getContentResolver(), "is.wifi.on"));

        AlertDialog email = openSetting(list, 3);
        ((EditText) email.findViewById(R.id.et)).setText("ann@example.org");
        email.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // this build keeps the address on the phone (R.bool.ap off: no account update call)
        assertEquals("ann@example.org", Settings.SettingsTable.getStringSetting(app.getContentResolver(), "email.address"));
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
