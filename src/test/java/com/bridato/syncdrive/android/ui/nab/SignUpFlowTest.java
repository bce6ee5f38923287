package com.bridato.syncdrive.android.ui.nab;

import static com.bridato.syncdrive.android.model.nab.SyncServiceSeam.failure;
import static com.bridato.syncdrive.android.model.nab.SyncServiceSeam.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.AbsSpinner;
import android.widget.EditText;
import android.widget.ListView;

import com.bridato.stubs.ConfigServer;
import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.bridato.syncdrive.android.model.nab.SyncServiceSeam;
import com.bridato.syncdrive.android.model.nab.Util.ComplexPreferences;
import com.bridato.syncdrive.android.model.nab.model.SignUpObject;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;
import com.torsavio.android.sync.provider.ContactsCloud;
import com.torsavio.android.sync.provider.Settings;
import com.torsavio.android.sync.rpc.OperationResult;
import com.torsavio.android.sync.utils.ContentProviderUtils;
import com.bridato.syncdrive.android.ui.gui.activities.StandAloneMainMenuActivity;
import com.bridato.syncdrive.android.ui.R;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The sign-up from the launcher on a fresh install, against the sync service seen at its
 * ISyncManager.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpFlowTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ConfigServer configServer;

    /** The configuration stand-in, reached through the debug property sncconfig.url. */
    @Before
    public void startConfigServer() throws Exception {
        configServer = new ConfigServer(new File("stubs/config"));
        File props = DebugProperties.getFile(app);
        props.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(props)) {
            w.write("sncconfig.url=" + configServer.getBase() + "/sncconfig\n");
        }
    }

    @After
    public void stopConfigServer() {
        configServer.close();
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

    @Test
    public void loginWithNumberAndPassword() {
        SyncServiceSeam seam = new SyncServiceSeam();
        Robolectric.buildActivity(NabSplashLogoActivity.class).setup();
        WifiLogin login = next(WifiLogin.class);

        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals(app.getString(R.string.enter_mdn), ShadowToast.getTextOfLatestToast());
        assertTrue(seam.calls.isEmpty());

        ((EditText) login.findViewById(R.id.phone_number)).setText("5551234567");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        seam.answer("doGetAccountSummary", failure(6));
        login.findViewById(R.id.sign_in_button).performClick();
        SyncServiceSeam.awaitTrue(() -> dialogText().contains("6)"));
        Map sent = seam.maps.get(0);
        assertEquals("15551234567", sent.get("loginUsername"));
        assertEquals("wrong", sent.get("loginPassword"));

        ((EditText) login.findViewById(R.id.password)).setText("secret");
        seam.answer("doGetAccountSummary", ok("needProvision", "true"));
        login.findViewById(R.id.sign_in_button).performClick();
        next(SignUpFlowStepDataClasses.class);
    }

    /** An account summary of a new account: two plans, 5 GB (the default) and 25 GB at 3.99 a month. */
    static OperationResult newAccountSummary() {
        Hashtable<String, Vector<String>> plans = new Hashtable<>();
        plans.put("F5", new Vector<>(List.of("true", "5 GB", "5120", "0", "MONTHLY")));
        plans.put("F25", new Vector<>(List.of("false", "25 GB", "25600", "3.99", "MONTHLY")));
        return ok("needProvision", "true", "available_feature_codes", plans);
    }

    /** From the launcher through the login to the data classes step, with the device's content scanned. */
    private SignUpFlowStepDataClasses signIn(SyncServiceSeam seam) {
        Robolectric.buildActivity(NabSplashLogoActivity.class).setup();
        WifiLogin login = next(WifiLogin.class);
        ((EditText) login.findViewById(R.id.phone_number)).setText("5551234567");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        seam.answer("doGetAccountSummary", newAccountSummary());
        login.findViewById(R.id.sign_in_button).performClick();
        SignUpFlowStepDataClasses step = next(SignUpFlowStepDataClasses.class);
        SyncServiceSeam.awaitTrue(() -> ComplexPreferences.getComplexPreferences(app, "ch_prefs", 0)
                .getObject("size_map", HashMap.class) != null);
        return step;
    }

    @Test
    public void chooseDataClassesWithQuotaCheck() {
        SyncServiceSeam seam = new SyncServiceSeam();
        SignUpFlowStepDataClasses step = signIn(seam);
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
        assertTrue(dialogText().contains("3.99"));
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the choice is stored in the sync service's settings
        assertEquals(Integer.valueOf(1), Settings.SettingsTable.getIntSetting(app.getContentResolver(), "photos.sync"));

        SignUpFlowProfileIntroduction intro = next(SignUpFlowProfileIntroduction.class);
        SignUpObject chosen = intro.getIntent().getParcelableExtra("sign_up_object_13_5");
        assertEquals("F25", chosen.featureCode);
    }

    /** Records the rows that reach the in-app cloud contacts provider. */
    public static class CloudContactsRecorder extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Robolectric's spinner tells the listener of every setSelection, even of the selected item, which
     * Android does not; the profile screen selects the chosen item again in its listener.
     */
    @Implements(AbsSpinner.class)
    public static class ShadowSpinnerAsAndroid extends ShadowAbsSpinner {
        @RealObject
        AbsSpinner real;

        @Implementation
        @Override
        protected void setSelection(int position) {
            if (position != real.getSelectedItemPosition()) {
                super.setSelection(position);
            }
        }
    }

    @Test
    @Config(shadows = ShadowSpinnerAsAndroid.class)
    public void profileEmailAndTerms() {
        SyncServiceSeam seam = new SyncServiceSeam();
        CloudContactsRecorder contacts = Robolectric.setupContentProvider(CloudContactsRecorder.class,
                ContactsCloud.CONTENT_AUTHORITY);
        // the app starts and fetches its configuration; the user signed in as 5551234567
        NabSplashLogoActivity splash = Robolectric.buildActivity(NabSplashLogoActivity.class).setup().get();
        SyncServiceSeam.awaitTrue(() -> "local".equals(splash.mApiConfigManager.getOpco()));
        // as the sync service's token step stores them at the sign-in
        app.getSharedPreferences("ch_prefs", 0).edit().putString("loginUsername", "15551234567")
                .putString("location.uri", configServer.getBase() + "/sncconfig").commit();
        SignUpObject account = SignUpObject.parseSignUpGetAccountSummaryResponse(app, newAccountSummary().getExtras());
        SignUpFlowProfileIntroduction intro = Robolectric.buildActivity(SignUpFlowProfileIntroduction.class,
                new Intent(app, SignUpFlowProfileIntroduction.class).putExtra("sign_up_object_13_5", account))
                .setup().get();
        intro.findViewById(R.id.iU).performClick();

        SignUpFlowProfileInformation info = next(SignUpFlowProfileInformation.class);
        ((EditText) info.findViewById(R.id.iR)).setText("Ann");
        info.findViewById(R.id.iS).performClick();
        assertTrue(contacts.rows.isEmpty()); // the last name is missing
        ((EditText) info.findViewById(R.id.iW)).setText("Lee");
        info.findViewById(R.id.iS).performClick();
        assertTrue(contacts.rows.toString(), contacts.rows.toString().contains("Ann"));
        assertTrue(contacts.rows.toString(), contacts.rows.toString().contains("5551234567"));
        SignUpFlowProfileSetup setup = next(SignUpFlowProfileSetup.class);
        setup.findViewById(R.id.iZ).performClick();
        next(SignUpFlowStepDataClasses.class);

        // the e-mail step creates the account with the address and the chosen plan
        SignUpFlowEmail email = Robolectric.buildActivity(SignUpFlowEmail.class,
                new Intent(app, SignUpFlowEmail.class).putExtra("sign_up_object_13_5", account)).setup().get();
        ((EditText) email.findViewById(R.id.jw)).setText("ann@example.com");
        email.findViewById(R.id.ee).performClick();
        AddAccountActivity addAccount = next(AddAccountActivity.class);
        Map created = seam.maps.get(seam.calls.indexOf("doProvision"));
        assertEquals("ann@example.com", created.get("email"));
        assertEquals("F5", created.get("featureCode"));
        shadowOf(email).receiveResult(addAccount.getIntent(), shadowOf(addAccount).getResultCode(), null);
        SyncServiceSeam.awaitTrue(email::isFinishing);
        assertEquals("ann@example.com", Settings.SettingsTable.getStringSetting(app.getContentResolver(), "email.address"));

        // the terms link opens the configured page in a WebView
        new TosClickableSpan(email.mActivityLauncher, app).onClick(email.findViewById(R.id.ee));
        TermsOfService terms = next(TermsOfService.class);
        SyncServiceSeam.awaitTrue(() -> shadowOf(terms.mWebView).getLastLoadedUrl() != null);
        assertEquals(configServer.getBase() + "/terms", shadowOf(terms.mWebView).getLastLoadedUrl());
    }

    @Test
    public void provisionedAppOpensHomeAndStartsThereAgain() {
        new SyncServiceSeam();
        NabSplashLogoActivity splash = Robolectric.buildActivity(NabSplashLogoActivity.class).setup().get();
        WifiLogin login = next(WifiLogin.class);
        // the sign-up ends with the account provisioned, as the sync service stores it
        ContentProviderUtils.createOrUpdateSetting(app.getContentResolver(), "app.state", 1);
        shadowOf(splash).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
        next(StandAloneMainMenuActivity.class);
        assertTrue(splash.isFinishing());

        Robolectric.buildActivity(NabSplashLogoActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StandAloneMainMenuActivity.class.getName(), started.getComponent().getClassName());
    }
}
