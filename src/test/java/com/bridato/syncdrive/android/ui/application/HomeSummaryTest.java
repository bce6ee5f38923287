package com.bridato.syncdrive.android.ui.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.bridato.stubs.ConfigServer;
import com.bridato.syncdrive.android.CloudStoreRule;
import com.bridato.syncdrive.android.model.gui.description.local.LatestMediaLoader.MediaType;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.torsavio.android.sync.utils.ContentProviderUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.StartApp;
import com.bridato.syncdrive.android.ui.gui.activities.StandAloneMainMenuActivity;
import com.bridato.syncdrive.android.ui.nab.AppUpdateActivity;
import com.bridato.syncdrive.android.ui.nab.NabSplashLogoActivity;
import com.bridato.syncdrive.android.ui.nab.WifiLogin;
import com.torsavio.android.dsp.service.prefs.AndroidPreferencesService;
import com.bridato.syncdrive.android.model.util.sync.SyncService;
import com.torsavio.android.sync.service.SyncPlatformServiceTest;
import com.torsavio.dsp.framework.impl.Framework;
import com.torsavio.dsp.service.prefs.Preferences;
import com.torsavio.dsp.service.prefs.PreferencesService;
import com.torsavio.stubs.SyncMLServer;
import com.torsavio.stubs.WsgServer;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The home screen of a provisioned phone: the account's status from the summary that the WSG
 * stand-in answers, "back up now" (the new pictures to the cloud store, the
 * notification, the last backup's time), the sign-in screen when the contacts server refuses the
 * user, and the update notification of the scheduled backup's update check.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSummaryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public CloudStoreRule cloud = new CloudStoreRule();

    private static final String USER = "5551234567";
    private final Application app = RuntimeEnvironment.getApplication();
    private ConfigServer config;
    private WsgServer wsg;
    private WsgServer.Account account;
    private SyncMLServer syncml;
    private SyncDrive drive;

    @Before
    public void host() throws Exception {
        config = new ConfigServer(new File("stubs/config"));
        wsg = new WsgServer();
        syncml = new SyncMLServer();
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
        session.putString("sm_connection_url", syncml.getUrl());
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
        syncml.close();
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
    public void scheduledUpdateCheckPostsTheUpdateNotificationThatOpensTheUpdateScreen() throws Exception {
        syncml.setLatestVersion("9.0", syncml.getUrl() + "/app-9.0.apk");
        home(app.getString(R.string.fN));
        // the backup alarm goes off: its update check finds the newer version
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.getNextScheduledAlarm().operation.send();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (long end = System.currentTimeMillis() + 20000; shadowOf(notifications).getNotification(1) == null
                && System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Notification update = shadowOf(notifications).getNotification(1);
        assertEquals(app.getText(R.string.update_available), update.extras.getCharSequence(Notification.EXTRA_TEXT));

        // a tap opens the update screen, whose OK opens the update's address
        Intent tap = shadowOf(update.contentIntent).getSavedIntent();
        assertEquals(AppUpdateActivity.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        Robolectric.buildActivity(AppUpdateActivity.class, tap).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.app_update_message), String.valueOf(shadowOf(dialog).getMessage()));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view;
        while ((view = shadowOf(app).getNextStartedActivity()) != null && !Intent.ACTION_VIEW.equals(view.getAction())) {
            // the screens the aborted backup opened before
        }
        assertEquals(syncml.getUrl() + "/app-9.0.apk", view.getDataString());
    }

    @Test
    public void contactsServerRefusingTheUserOpensTheSignIn() throws Exception {
        // the contacts backup as the user chose it; the SyncML server knows no such user
        ContentProviderUtils.createOrUpdateSetting(app.getContentResolver(), "contacts.sync", 1);
        StandAloneMainMenuActivity screen = home(app.getString(R.string.fN));
        assertTrue(shadowOf(screen).clickMenuItem(R.id.al));
        Intent signIn = null;
        for (long end = System.currentTimeMillis() + 30000; signIn == null && System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && (app.getPackageName() + ".wifilogin").equals(started.getAction())) {
                signIn = started;
            }
            Thread.sleep(20);
        }
        assertEquals(WifiLogin.class.getName(), app.getPackageManager().resolveActivity(signIn, 0).activityInfo.name);
    }

    /** Android's media scanner has finished: the app's scanner finds the new pictures. */
    private void scanned(int pictures) throws InterruptedException {
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(tmp.getRoot())));
        for (long end = System.currentTimeMillis() + 20000; drive.mLocalMediaScanner.getPendingCounts(MediaType.PICTURE)[0] != pictures
                && System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * Runs the SyncService that the backup started with these flags, as Android would, until it
     * stops; returns the texts of the progress notification seen meanwhile.
     */
    private java.util.Set<CharSequence> runBackup(int flags) throws InterruptedException {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        java.util.Set<CharSequence> progress = new java.util.HashSet<>();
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
        assertEquals(flags, backup.getIntExtra("flags", 0));
        SyncService service = Robolectric.buildService(SyncService.class, backup).create().startCommand(0, 1).get();
        Notification started = shadowOf(notifications).getNotification(47857);
        if (started != null) {
            progress.add(started.extras.getCharSequence(Notification.EXTRA_TITLE));
        }
        for (long end = System.currentTimeMillis() + 20000; !shadowOf(service).isStoppedBySelf()
                && System.currentTimeMillis() < end;) {
            Notification shown = shadowOf(notifications).getNotification(47857);
            if (shown != null) {
                progress.add(shown.extras.getCharSequence(Notification.EXTRA_TITLE));
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        return progress;
    }

    private long uploads() {
        return cloud.server.getRequests().stream().filter(r -> r.startsWith("PUT /users/u1/files")).count();
    }

    @Test
    public void homeShowsTheAccountSummaryAndBacksUpNow() throws Exception {
        // pictures backed up, as the user chose
        BackupTest.Media.ROWS.clear();
        Robolectric.setupContentProvider(BackupTest.Media.class, "media");
        ContentProviderUtils.createOrUpdateSetting(app.getContentResolver(), "photos.sync", 1);
        LocalMediaScanner.awaitInitialScan();
        StandAloneMainMenuActivity screen = home(app.getString(R.string.fN));
        // home shown the first time runs the initial backup, with no pictures yet: its update
        // check and then its check for something to back up end on the serial task executor
        for (int step = 0; step < 2; step++) {
            CountDownLatch drained = new CountDownLatch(1);
            android.os.AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
            for (long end = System.currentTimeMillis() + 20000; drained.getCount() > 0 && System.currentTimeMillis() < end;) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(drive.mSyncUtils.isBackupInProgress());
        // a new picture on the phone; "back up now" runs a manual backup (flags 1) that the notification follows
        BackupTest.picture(tmp.newFile("a.jpg"));
        scanned(1);
        assertTrue(shadowOf(screen).clickMenuItem(R.id.al));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(runBackup(1).contains(app.getText(R.string.backup_started)));
        // the result: the new picture is in the cloud store, home shows the backup's time, the
        // notification tells the result and a tap clears it
        assertEquals(1, uploads());
        assertEquals(2, drive.mPreferencesEndPoint.getInt("backup_status"));
        String last = ((TextView) screen.findViewById(R.id.ar)).getText().toString();
        assertTrue(last, last.startsWith(app.getString(R.string.iS, "").trim()));
        assertNull(shadowOf(notifications).getNotification(47857));
        Notification finished = shadowOf(notifications).getNotification(3);
        assertEquals(app.getText(R.string.backup_finished), finished.extras.getCharSequence(Notification.EXTRA_TITLE));
        finished.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(3));
    }
}
