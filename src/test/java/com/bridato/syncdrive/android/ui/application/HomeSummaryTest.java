package com.bridato.syncdrive.android.ui.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import com.bridato.syncdrive.android.model.gui.description.local.LatestMediaLoader.MediaType;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.StartApp;
import com.bridato.syncdrive.android.ui.nab.AppUpdateActivity;
import com.bridato.syncdrive.android.ui.nab.WifiLogin;
import com.bridato.syncdrive.android.model.util.sync.SyncService;
import com.torsavio.android.contactSync.ContactSyncTest;
import com.torsavio.stubs.PhoneContactsProvider;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The home screen that the user reaches by signing up against the start's stand-ins (StartApp):
 * the account's status from the summary that the WSG stand-in answers, "back up now" (the new
 * pictures to the cloud store, the notification, the last backup's time), the sign-in screen when
 * the contacts server refuses the user, the side menu's contacts whose "back up now" home then
 * counts, and the update notification of the scheduled backup's update check.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSummaryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public TestName test = new TestName();

    private final Application app = RuntimeEnvironment.getApplication();
    private final StartApp start = new StartApp();
    private SyncDrive drive;

    /** The start's stand-ins and account, an existing one; "back up now" is on a contacts-only account's home. */
    @Before
    public void host() throws Exception {
        boolean cloud = !test.getMethodName().equals("contactsServerRefusingTheUserOpensTheSignIn");
        start.host(cloud);
        // an existing contacts-only account skips the new account's wait (an existing cloud
        // account's sign-in on a fresh install ends without home: WifiLogin closes on the config change)
        start.wsg.account("1" + StartApp.NUMBER).created = !cloud;
        drive = (SyncDrive) app;
    }

    @After
    public void stop() {
        start.stop();
    }

    /**
     * The user signs up, ticking these data classes; home, which the sign-up reaches, as it shows
     * once the account summary came.
     */
    private Activity home(String statusText, String... backUp) throws Exception {
        List<Activity> screens = StartApp.signUp(app, StartApp.NUMBER, StartApp.PASSWORD, backUp);
        Activity screen = screens.get(screens.size() - 1);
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

    /**
     * Home shown the first time runs the initial backup, with no pictures yet: its update check
     * and then its check for something to back up end on the serial task executor.
     */
    static void initialBackupDone(SyncDrive drive) throws InterruptedException {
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
    }

    @Test
    public void suspendedAccountIsToldTheDaysLeft() throws Exception {
        start.wsg.account("1" + StartApp.NUMBER).daysToReactivate = 12;
        home(app.getString(R.string.fO, "12"));
    }

    @Test
    public void scheduledUpdateCheckPostsTheUpdateNotificationThatOpensTheUpdateScreen() throws Exception {
        start.syncml.setLatestVersion("9.0", start.syncml.getUrl() + "/app-9.0.apk");
        home(app.getString(R.string.fN));
        initialBackupDone(drive);
        // the backup alarm goes off: its update check finds the newer version
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.getNextScheduledAlarm().operation.send();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (long end = System.currentTimeMillis() + 60000; shadowOf(notifications).getNotification(1) == null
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
        assertEquals(start.syncml.getUrl() + "/app-9.0.apk", view.getDataString());
    }

    @Test
    public void contactsServerRefusingTheUserOpensTheSignIn() throws Exception {
        // the contacts backup, ticked in the sign-up's data classes step
        Activity screen = home(app.getString(R.string.fN), "contacts.sync");
        // the password changed elsewhere: the SyncML server refuses the user's contacts backup
        start.syncml.addAccount("1" + StartApp.NUMBER, "changed");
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

    /** The user opens the side menu's Contacts entry from home: the screen that it opens. */
    private Activity contacts(Activity home) throws Exception {
        ListView menu = StartApp.sideMenu(home.getWindow().getDecorView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            java.util.ArrayList<View> texts = new java.util.ArrayList<>();
            row.findViewsWithText(texts, "Contacts", View.FIND_VIEWS_WITH_TEXT);
            if (texts.stream().anyMatch(t -> "Contacts".contentEquals(((TextView) t).getText()))) {
                assertTrue("Contacts disabled", menu.getAdapter().isEnabled(i));
                while (shadowOf(app).getNextStartedActivity() != null) {
                    // the screens opened before
                }
                menu.performItemClick(row, i, menu.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                List<Activity> opened = StartApp.follow(app, shadowOf(app).getNextStartedActivity(), 1);
                return opened.get(0);
            }
        }
        throw new AssertionError("no Contacts entry in the side menu");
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

    /** A cloud account: the side menu's Contacts, their "back up now", and back on home their count. */
    @Test
    public void contactsBackedUpFromTheSideMenuAreCountedOnHome() throws Exception {
        onWifi();
        Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
        Activity screen = home(app.getString(R.string.fN), "contacts.sync");
        initialBackupDone(drive);
        // the contacts screen comes over home; a new contact on the phone, "back up now"
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        ContactSyncTest.addPhoneContact("Eve", "Park", "5550007");
        assertTrue(shadowOf(contacts(screen)).clickMenuItem(R.id.al));
        runBackup(1);
        for (long end = System.currentTimeMillis() + 30000; drive.mPreferencesEndPoint.getInt("contacts_backup_status") != 2
                && System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(start.syncml.contacts("1" + StartApp.NUMBER, "CONTACTS").values().toString().contains("Park;Eve"));
        // back on home: the count that it asks the sync service for (Android runs the start)
        instrumentation.callActivityOnResume(screen);
        java.util.ArrayList<View> counted = new java.util.ArrayList<>();
        for (long end = System.currentTimeMillis() + 30000; counted.isEmpty() && System.currentTimeMillis() < end;) {
            StartApp.deliverStarts(app);
            shadowOf(Looper.getMainLooper()).idle();
            screen.getWindow().getDecorView().findViewsWithText(counted, app.getString(R.string.iM, 1), View.FIND_VIEWS_WITH_TEXT);
            Thread.sleep(20);
        }
        assertFalse(counted.isEmpty());
    }

    private void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private long uploads() {
        return start.cloud.getRequests().stream().filter(r -> r.startsWith("PUT /users/" + drive.mAuthenticationStorage.getDvUserUid() + "/files")).count();
    }

    @Test
    public void homeShowsTheAccountSummaryAndBacksUpNow() throws Exception {
        // the phone is on Wi-Fi, its pictures in its media table
        onWifi();
        BackupTest.Media.ROWS.clear();
        Robolectric.setupContentProvider(BackupTest.Media.class, "media");
        // the pictures backed up, ticked in the sign-up's data classes step
        Activity screen = home(app.getString(R.string.fN), "photos.sync");
        initialBackupDone(drive);
        // a new picture on the phone; "back up now" (on the contacts screen, as home of a cloud
        // account has none) runs a manual backup (flags 1) that the notification follows
        BackupTest.picture(tmp.newFile("a.jpg"));
        scanned(1);
        assertTrue(shadowOf(contacts(screen)).clickMenuItem(R.id.al));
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
