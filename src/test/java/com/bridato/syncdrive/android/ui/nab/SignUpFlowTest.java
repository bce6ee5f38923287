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
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.bridato.stubs.ConfigServer;
import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.bridato.syncdrive.android.model.nab.SyncServiceSeam;
import com.bridato.syncdrive.android.model.nab.Util.ComplexPreferences;
import com.bridato.syncdrive.android.model.nab.model.SignUpObject;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;
import com.torsavio.android.sync.provider.Settings;
import com.torsavio.android.sync.rpc.OperationResult;
import com.bridato.syncdrive.android.ui.R;

import java.io.File;
import java.io.FileWriter;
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
}
