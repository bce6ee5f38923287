package com.bridato.syncdrive.android.ui.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.bridato.stubs.ConfigServer;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.StartApp;
import com.bridato.syncdrive.android.ui.gui.activities.StandAloneMainMenuActivity;
import com.bridato.syncdrive.android.ui.nab.NabSplashLogoActivity;
import com.torsavio.android.dsp.service.prefs.AndroidPreferencesService;
import com.bridato.syncdrive.android.model.util.sync.SyncService;
import com.torsavio.android.sync.service.SyncPlatformServiceTest;
import com.torsavio.dsp.framework.impl.Framework;
import com.torsavio.dsp.service.prefs.Preferences;
import com.torsavio.dsp.service.prefs.PreferencesService;
import com.torsavio.stubs.WsgServer;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The home screen of a provisioned phone: the account summary that the WSG stand-in answers, and
 * "back up now", which runs the manual backup; the screen then shows the last backup's time.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSummaryTest {

    private static final String USER = "5551234567";
    private final Application app = RuntimeEnvironment.getApplication();
    private ConfigServer config;
    private WsgServer wsg;
    private WsgServer.Account account;
    private SyncDrive drive;

    @Before
    public void host() throws Exception {
        config = new ConfigServer(new File("stubs/config"));
        wsg = new WsgServer();
        account = wsg.addUser(USER, "secret");
        account.created = true;
        Framework framework = new Framework();
        Hashtable<String, Object> settings = new Hashtable<>();
        settings.put("systembundle.activators", new Vector<Object>());
        framework.init(settings);
        framework.registerServiceObject(Context.class.getName(), app);
        framework.registerService(PreferencesService.class.getName(), AndroidPreferencesService.class.getName());
        framework.start();
        Preferences session = ((PreferencesService) framework.getService(PreferencesService.class.getName()))
                .getPreferences("session");
        session.putString("wsg_connection_url", wsg.getUrl());
        session.flush();
        StartApp.pointAt(app, config);
        StartApp.serveBindings(app);
        StartApp.provision(app);
        // the sign-up marks the running app provisioned too
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        drive = (SyncDrive) app;
        drive.mAuthenticationStorage.setProvisioned(true);
        drive.mPreferenceManager.setNabAuthStatus(true);
        drive.mApiConfigUpdater.downloadGlobalConfig2();
        drive.mApiConfigManager.setSingleOpco();
        drive.mApiConfigUpdater.setLocationUri(config.getBase() + "/sncconfig");
        drive.mApiConfigUpdater.refreshConfig4(drive.mApiConfigManager);
        signIn();
    }

    /** The sign-up's sign-in: the WSG tokens, through the sync service that the app binds. */
    private void signIn() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("accountName", USER);
        params.put("loginUsername", USER);
        params.put("loginPassword", "secret");
        assertEquals(0, SyncPlatformServiceTest.run(SyncPlatformServiceTest.connect(app).doGetTokens(params)).getCode());
    }

    @After
    public void stop() {
        wsg.close();
        config.close();
    }

    /** The launcher's splash opens home; home as it shows once the account summary came. */
    private StandAloneMainMenuActivity home(String statusText) throws Exception {
        Robolectric.buildActivity(NabSplashLogoActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Intent home = shadowOf(app).getNextStartedActivity();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the splash opens home on create and again on resume
        }
        StandAloneMainMenuActivity screen = Robolectric.buildActivity(StandAloneMainMenuActivity.class, home)
                .setup().get();
        TextView status = (TextView) screen.findViewById(R.id.aq);
        for (long end = System.currentTimeMillis() + 20000; !(statusText.equals(status.getText().toString()) && summaryCame())
                && System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(statusText, status.getText().toString());
        return screen;
    }

    /** Home's account summary call has been answered (home keeps when it last was). */
    private boolean summaryCame() {
        return app.getSharedPreferences("ch_prefs", 0).getLong("GET_ACCOUNT_SUMMARY_LAST_EXECUTED_TIME", 0) != 0;
    }

    @Test
    public void suspendedAccountIsToldTheDaysLeft() throws Exception {
        account.daysToReactivate = 12;
        home(app.getString(R.string.fO, "12"));
    }

    @Test
    public void homeShowsTheAccountSummaryAndBacksUpNow() throws Exception {
        StandAloneMainMenuActivity screen = home(app.getString(R.string.fN));
        assertEquals(app.getString(R.string.jb), ((TextView) screen.findViewById(R.id.ar)).getText().toString());

        // "back up now" runs a manual backup (SyncUtils.startBackup, flags 1) in the sync service
        assertTrue(shadowOf(screen).clickMenuItem(R.id.al));
        Intent backup = null;
        for (long end = System.currentTimeMillis() + 20000; backup == null && System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(SyncService.class.getName())) {
                backup = started;
            }
            Thread.sleep(20);
        }
        assertEquals(1, backup.getIntExtra("flags", 0));
        SyncService service = Robolectric.buildService(SyncService.class, backup).create().startCommand(0, 1).get();
        for (long end = System.currentTimeMillis() + 20000; !shadowOf(service).isStoppedBySelf()
                && System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // the backup's result: the media backup finished and the home screen shows its time
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(2, drive.mPreferencesEndPoint.getInt("backup_status"));
        String last = ((TextView) screen.findViewById(R.id.ar)).getText().toString();
        assertTrue(last, last.startsWith(app.getString(R.string.iS, "").trim()));
    }
}
