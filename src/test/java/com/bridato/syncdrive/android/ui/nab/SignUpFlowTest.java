package com.bridato.syncdrive.android.ui.nab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.nab.SyncManagerService;
import com.bridato.syncdrive.android.model.nab.SyncServiceSeam;
import com.bridato.syncdrive.android.model.nab.Util.ComplexPreferences;
import com.bridato.syncdrive.android.model.nab.model.SignUpObject;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.StartApp;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;
import com.torsavio.android.sync.provider.ContactsCloud;
import com.torsavio.android.sync.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The sign-up from the launcher on a fresh install, through the real sync service against the
 * stand-ins that the start runs (its stand-in account).
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpFlowTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StartApp start = new StartApp();

    @Rule
    public TestName test = new TestName();

    /** The start's stand-ins and account; a contacts-only account (no lcid) for the quota check. */
    @Before
    public void host() throws Exception {
        start.host(!test.getMethodName().equals("chooseDataClassesWithQuotaCheck")
                && !test.getMethodName().equals("theProfileStepsStoreTheProfileInTheCloudContacts"));
    }

    @After
    public void stop() {
        start.stop();
    }

    /** The next screen of this type that the app starts, built and shown as Android would. */
    private <T extends Activity> T next(Class<T> type) {
        Intent[] found = new Intent[1];
        SyncServiceSeam.awaitTrue(() -> {
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null && found[0] == null;
                    i = shadowOf(app).getNextStartedActivity()) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** From the launcher to WifiLogin, once the splash's configuration download brought the app id. */
    private WifiLogin login() {
        Robolectric.buildActivity(NabSplashLogoActivity.class).setup();
        WifiLogin login = next(WifiLogin.class);
        StartApp.awaitAppId(login);
        return login;
    }

    private static void signIn(WifiLogin login, String number, String password) {
        ((EditText) login.findViewById(R.id.phone_number)).setText(number);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
    }

    @Test
    public void anEmptyFieldIsRefusedAndAWrongPasswordShowsTheServersError() {
        WifiLogin login = login();
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals(app.getString(R.string.enter_mdn), ShadowToast.getTextOfLatestToast());
        signIn(login, StartApp.NUMBER, "");
        assertEquals(app.getString(R.string.enter_password), ShadowToast.getTextOfLatestToast());
        assertEquals("", dialogText());

        signIn(login, StartApp.NUMBER, "wrong");
        SyncServiceSeam.awaitTrue(() -> dialogText().contains("6)"));
    }

    /** The user signs up, each step as StartApp#provisioned taps it; the launcher then goes straight home. */
    @Test
    public void aNewUserSignsUpToHomeAndStartsThereAgain() throws Exception {
        start.cloud.quota = 28; // the start's two files, 7 bytes, use a quarter of it
        List<Activity> screens = StartApp.signUp(app, StartApp.NUMBER, StartApp.PASSWORD);
        Activity home = screens.get(screens.size() - 1);
        // home's storage bar shows the account's use that the cloud store has
        TextView storage = (TextView) home.findViewById(R.id.storage_meter_text);
        SyncServiceSeam.awaitTrue(storage::isShown);
        assertEquals(app.getString(R.string.storage_meter_used, 25), storage.getText().toString());
        assertEquals(1, (int) Settings.SettingsTable.getIntSetting(app.getContentResolver(), "app.state"));
        assertEquals("ann@example.com", Settings.SettingsTable.getStringSetting(app.getContentResolver(), "email.address"));

        // the terms link of the e-mail step opens the configured page in a WebView
        for (Activity screen : screens) {
            if (screen instanceof SignUpFlowEmail) {
                new TosClickableSpan(((SignUpFlowEmail) screen).mActivityLauncher, app).onClick(screen.findViewById(R.id.ee));
            }
        }
        TermsOfService terms = next(TermsOfService.class);
        SyncServiceSeam.awaitTrue(() -> shadowOf(terms.mWebView).getLastLoadedUrl() != null);
        assertTrue(shadowOf(terms.mWebView).getLastLoadedUrl().endsWith("/terms"));

        List<Activity> again = StartApp.follow(app, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 3);
        assertEquals(home.getClass(), again.get(again.size() - 1).getClass());
        assertTrue(again.stream().noneMatch(a -> a instanceof WifiLogin));
    }

    @Test
    public void chooseDataClassesWithQuotaCheck() {
        signIn(login(), StartApp.NUMBER, StartApp.PASSWORD);
        SignUpFlowStepDataClasses step = next(SignUpFlowStepDataClasses.class);
        SyncServiceSeam.awaitTrue(() -> ComplexPreferences.getComplexPreferences(app, "ch_prefs", 0)
                .getObject("size_map", HashMap.class) != null);
        // the phone holds 6 GB of photos
        ComplexPreferences prefs = ComplexPreferences.getComplexPreferences(app, "ch_prefs", 0);
        HashMap<String, Double> sizes = prefs.getObject("size_map", HashMap.class);
        sizes.put("photos.sync", 6000.0);
        prefs.putObject("size_map", sizes);
        prefs.commit();
        ListView list = (ListView) step.findViewById(android.R.id.list);
        SyncServiceSeam.awaitTrue(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && step.findViewById(R.id.next_button) != null);
        int photos = 0;
        while (!"photos.sync".equals(((DataClass) list.getAdapter().getItem(photos)).type)) {
            photos++;
        }
        // the user unticks and ticks the photos again: the selection now holds 6000 MB
        View row = list.getAdapter().getView(photos, null, list);
        CheckBox box = (CheckBox) row.findViewById(R.id.data_class_checkbox);
        box.setChecked(false);
        box.setChecked(true);
        step.findViewById(R.id.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog tooSmall = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.cloud_too_small_title), shadowOf(tooSmall).getTitle().toString());
        tooSmall.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogText(), dialogText().contains("2.99"));
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the choice is stored in the sync service's settings
        assertEquals(Integer.valueOf(1), Settings.SettingsTable.getIntSetting(app.getContentResolver(), "photos.sync"));

        SignUpFlowProfileIntroduction intro = next(SignUpFlowProfileIntroduction.class);
        SignUpObject chosen = intro.getIntent().getParcelableExtra("sign_up_object_13_5");
        assertEquals("NAB_PLUS", chosen.featureCode);
    }

    /** The data rows of the cloud contacts provider's contact of that name. */
    private List<String> cloudRows(String name) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(ContactsCloud.Data.CONTENT_URI, new String[] {"data1"},
                "display_name=?", new String[] {name}, null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
        }
        return rows;
    }

    /** A contacts-only account goes through the profile steps: a missing last name is refused. */
    @Test
    public void theProfileStepsStoreTheProfileInTheCloudContacts() {
        signIn(login(), StartApp.NUMBER, StartApp.PASSWORD);
        SignUpFlowStepDataClasses step = next(SignUpFlowStepDataClasses.class);
        SyncServiceSeam.awaitTrue(() -> step.findViewById(R.id.next_button) != null);
        step.findViewById(R.id.next_button).performClick();
        next(SignUpFlowProfileIntroduction.class).findViewById(R.id.iU).performClick();

        SignUpFlowProfileInformation info = next(SignUpFlowProfileInformation.class);
        ((EditText) info.findViewById(R.id.iR)).setText("Ann");
        info.findViewById(R.id.iS).performClick();
        assertEquals(app.getString(R.string.cF), dialogText());
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertTrue(cloudRows("Ann Lee").isEmpty());
        ((EditText) info.findViewById(R.id.iW)).setText("Lee");
        info.findViewById(R.id.iS).performClick();
        List<String> rows = cloudRows("Ann Lee");
        assertTrue(rows.toString(), rows.contains("Ann Lee") && rows.contains(StartApp.NUMBER));

        next(SignUpFlowProfileSetup.class).findViewById(R.id.iZ).performClick();
        SignUpFlowEmail email = next(SignUpFlowEmail.class);
        ((EditText) email.findViewById(R.id.jw)).setText("ann@example.com");
        email.findViewById(R.id.ee).performClick();
        next(AddAccountActivity.class);
    }

    /** After the sign-in, the provision intent of the companion app provisions with its selections. */
    @Test
    public void theProvisionIntentProvisions() {
        signIn(login(), StartApp.NUMBER, StartApp.PASSWORD);
        next(SignUpFlowStepDataClasses.class);
        Robolectric.buildService(SyncManagerService.class, new Intent("com.minonia.hh.DO_PROVISION")
                .putExtra("SEND_SELECTIONS", "{\"contacts.sync\":\"true\"}")).create().startCommand(0, 1);
        SyncServiceSeam.awaitTrue(() -> Integer.valueOf(1).equals(
                Settings.SettingsTable.getIntSetting(app.getContentResolver(), "app.state")));
    }
}
