package com.bridato.syncdrive.android.ui.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Spinner;

import com.bridato.stubs.ConfigServer;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.StartApp;
import com.bridato.syncdrive.android.ui.atp.AtpAuthActivity;
import com.bridato.syncdrive.android.ui.gui.activities.WelcomeActivity;
import com.bridato.syncdrive.android.ui.nab.NabSplashLogoActivity;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** A SIM change on a provisioned phone logs out; the welcome screen offers the configuration's carriers. */
@RunWith(RobolectricTestRunner.class)
public class SimAndWelcomeTest {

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

    /** A phone signed in with its SIM; its telephony, whose SIM state a test changes. */
    private TelephonyManager signedIn() {
        StartApp.provision(app);
        // the hash of the SIM that the user signed in with
        prefs().edit().putString("lastIMSI", "5f1c").commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private SharedPreferences prefs() {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** The SIM's state changes as the phone tells it; the app logs out and starts at its splash. */
    private void simChangedLogsOut() throws InterruptedException {
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        await(() -> !prefs().getBoolean("provisioned", true));
        // the logout queued the NAB reset on the serial AsyncTask executor; let it finish here, or
        // it blocks that executor for the next tests while it waits for its service connection
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        await(() -> drained.getCount() == 0);
        await(() -> splashStarted());
    }

    @Test
    public void removedSimLogsOut() throws Exception {
        TelephonyManager telephony = signedIn();
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSubscriberId(null);
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5f1c", prefs().getString("lastIMSI", null));
        assertTrue(prefs().getBoolean("provisioned", false));

        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        simChangedLogsOut();
        assertNull(prefs().getString("lastIMSI", null));
    }

    @Test
    public void swappedSimLogsOut() throws Exception {
        TelephonyManager telephony = signedIn();
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSubscriberId("310260000000999");
        simChangedLogsOut();
    }

    private boolean splashStarted() {
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
            if (NabSplashLogoActivity.class.getName().equals(started.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void welcomeListsTheCarriersAndOpensTheCarrierLogin() throws Exception {
        Robolectric.buildActivity(NabSplashLogoActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        await(() -> new File(app.getDir("config", 0), "carriers.xml").isFile());
        shadowOf(Looper.getMainLooper()).idle();

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertFalse(welcome.isFinishing());
        Spinner carriers = (Spinner) welcome.findViewById(R.id.carrier_spinner);
        assertEquals(1, carriers.getAdapter().getCount());
        assertEquals("Local carrier", String.valueOf(carriers.getAdapter().getItem(0)));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the splash's own screens
        }
        welcome.findViewById(R.id.auth_button).performClick();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(AtpAuthActivity.class.getName(), login.getComponent().getClassName());
    }
}
