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
import android.widget.EditText;

import com.bridato.stubs.ConfigServer;
import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.bridato.syncdrive.android.model.nab.SyncServiceSeam;
import com.bridato.syncdrive.android.ui.R;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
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
}
