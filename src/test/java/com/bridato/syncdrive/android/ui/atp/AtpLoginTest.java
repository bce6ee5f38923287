package com.bridato.syncdrive.android.ui.atp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bridato.stubs.ConfigServer;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.StartApp;
import com.bridato.syncdrive.android.ui.gui.activities.WelcomeActivity;
import com.bridato.syncdrive.android.ui.nab.NabSplashLogoActivity;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The carrier login from the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class AtpLoginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ConfigServer config;

    @Before
    public void host() throws Exception {
        config = new ConfigServer(new File("stubs/config"));
        StartApp.pointAt(app, config);
        StartApp.serveBindings(app);
    }

    @After
    public void stop() {
        config.close();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean();) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void anUnknownAccountIsRefused() throws Exception {
        Robolectric.buildActivity(NabSplashLogoActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        await(() -> new File(app.getDir("config", 0), "carriers.xml").isFile());
        shadowOf(Looper.getMainLooper()).idle();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the splash's own screens
        }
        welcome.findViewById(R.id.auth_button).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();

        AtpAuthActivity login = Robolectric.buildActivity(AtpAuthActivity.class, intent).setup().get();
        ((TextView) login.findViewById(R.id.atp_login)).setText("5551234567");
        ((TextView) login.findViewById(R.id.atp_password)).setText("secret");
        login.findViewById(R.id.button_ok).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.atp_login_failed), String.valueOf(shadowOf(warning).getMessage()));
        assertFalse(login.isFinishing());
    }
}
