package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bridato.stubs.ConfigServer;
import com.bridato.syncdrive.android.ui.gui.activities.StandAloneMainMenuActivity;
import com.bridato.syncdrive.android.ui.nab.NabSplashLogoActivity;
import com.bridato.syncdrive.android.ui.nab.WifiLogin;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start from the launcher intent, as the start command (StartApp) runs it: a fresh install
 * goes to the sign-up's first screen, a provisioned one to the home screen, and the splash's
 * configuration download reports a failing server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final StartApp start = new StartApp();
    private ConfigServer config;

    /** The start's stand-ins, with a contacts-only account (its home is the stand-alone main menu). */
    @Before
    public void host() throws Exception {
        start.host(false);
        config = start.config;
    }

    @After
    public void stop() {
        start.stop();
        config.close();
    }

    private NabSplashLogoActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(NabSplashLogoActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(NabSplashLogoActivity.class, launcher).setup().get();
    }

    @Test
    public void freshInstallOpensTheSignUp() {
        launch();
        assertEquals(WifiLogin.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void provisionedOpensTheHomeScreen() throws Exception {
        start.wsg.account("1" + StartApp.NUMBER).created = true;
        StartApp.signUp(app, StartApp.NUMBER, StartApp.PASSWORD);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens of the sign-up
        }
        launch();
        assertEquals(StandAloneMainMenuActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The initial setup's answer makes the splash download the configuration; a failure shows its dialog. */
    private void setUpAnswersAndConfigFails() {
        ShadowDialog.reset();
        launch();
        String failed = app.getString(R.string.snc_config_download_failed);
        // the download waits on the serial AsyncTask executor behind the NAB service's own calls
        for (long end = System.currentTimeMillis() + 60000; !shown(failed) && System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(shown(failed));
    }

    private static boolean shown(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void configServerErrorOrBrokenFileShowsTheDownloadFailure() throws Exception {
        config.failWith(500);
        setUpAnswersAndConfigFails();

        config.close();
        File broken = tmp.newFolder("config");
        new File(broken, "sncconfig").mkdirs();
        Files.copy(new File("stubs/config/sncconfig/default").toPath(), new File(broken, "sncconfig/default").toPath());
        Files.write(new File(broken, "carriers.xml").toPath(), "<carriers><carrier id=\"2\"".getBytes());
        config = new ConfigServer(broken);
        StartApp.pointAt(app, config);
        setUpAnswersAndConfigFails();
    }
}
