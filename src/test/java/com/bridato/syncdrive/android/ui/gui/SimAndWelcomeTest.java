package com.bridato.syncdrive.android.ui.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Spinner;

import com.bridato.stubs.CloudStoreServer;
import com.bridato.stubs.ConfigServer;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.StartApp;
import com.bridato.syncdrive.android.ui.atp.AtpAuthActivity;
import com.bridato.syncdrive.android.ui.gui.activities.WelcomeActivity;
import com.bridato.syncdrive.android.ui.nab.NabSplashLogoActivity;
import com.bridato.syncdrive.android.ui.nab.WifiLogin;
import com.torsavio.android.sync.utils.ContentProviderUtils;
import com.torsavio.stubs.SyncMLServer;
import com.torsavio.stubs.WsgServer;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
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
    private WsgServer wsg;
    private SyncMLServer syncml;
    private CloudStoreServer cloud;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The start's host: the configuration, the contacts services and the cloud store, with an account. */
    @Before
    public void host() throws Exception {
        config = new ConfigServer(new File("stubs/config"));
        wsg = new WsgServer();
        syncml = new SyncMLServer();
        cloud = new CloudStoreServer(tmp.newFolder("cloud"));
        config.set("dv", cloud.getBase());
        wsg.carrierConfig = config.getBase() + "/sncconfig";
        wsg.dvTokens = cloud::addUser;
        wsg.addUser("1" + StartApp.NUMBER, StartApp.PASSWORD);
        syncml.addAccount("1" + StartApp.NUMBER, StartApp.PASSWORD);
        StartApp.pointAt(app, config);
        StartApp.serveBindings(app);
        StartApp.applySettings(app, "1" + StartApp.NUMBER, wsg, syncml);
    }

    @After
    public void stop() {
        wsg.close();
        syncml.close();
        cloud.close();
        config.close();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean();) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A phone with its SIM, signed up as the user does; its telephony, whose SIM a test changes. */
    private TelephonyManager signedIn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSubscriberId("310260000000001");
        StartApp.signUp(app, StartApp.NUMBER, StartApp.PASSWORD);
        assertTrue(prefs().getBoolean("provisioned", false));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens of the sign-up
        }
        return telephony;
    }

    private SharedPreferences prefs() {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** The SIM's state changes as the phone tells it; the app logs out and starts again at its sign-in. */
    private void simChangedLogsOut() throws Exception {
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        Intent[] splash = new Intent[1];
        // looked for right after the idle that starts it, so that the reset has had no extra time
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return (splash[0] = splashStarted()) != null;
        });
        // the launcher starts once the contacts service's reset has ended
        assertFalse(ContentProviderUtils.isCloudAppProvisioned(app));
        assertFalse(prefs().getBoolean("provisioned", true));
        List<Activity> screens = StartApp.follow(app, splash[0], 2);
        assertEquals(WifiLogin.class, screens.get(screens.size() - 1).getClass());
    }

    @Test
    public void removedSimLogsOut() throws Exception {
        TelephonyManager telephony = signedIn();
        String signedInSim = prefs().getString("lastIMSI", null);
        // the SIM, not readable for a moment, changes nothing
        shadowOf(telephony).setSubscriberId(null);
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(signedInSim, prefs().getString("lastIMSI", null));
        assertTrue(prefs().getBoolean("provisioned", false));

        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        simChangedLogsOut();
        assertNull(prefs().getString("lastIMSI", null));
    }

    @Test
    public void swappedSimLogsOut() throws Exception {
        TelephonyManager telephony = signedIn();
        shadowOf(telephony).setSubscriberId("310260000000999");
        simChangedLogsOut();
    }

    private Intent splashStarted() {
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
            if (NabSplashLogoActivity.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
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
