package com.bridato.syncdrive.android.ui.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.RadioButton;

import com.bridato.syncdrive.android.model.gui.description.local.LatestMediaLoader.MediaType;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.StartApp;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.bridato.syncdrive.android.ui.nab.model.SettingsRow;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.model.util.sync.SyncService;
import com.bridato.syncdrive.android.model.util.sync.WaitForWifiService;
import com.torsavio.android.contactSync.ContactSyncTest;
import com.torsavio.stubs.PhoneContactsProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
 * The phone's backup after a real sign-up against the start's stand-ins (StartApp), through the
 * app's own sync service: "back up now" syncs the phone's contacts to the SyncML stand-in, so
 * does the alarm's backup, the alarm and its schedule after a reboot, the scheduled backup that a
 * mandatory update stops, cancel, and the scheduled backup that waits for Wi-Fi before it uploads
 * to the cloud store.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public TestName test = new TestName();

    private SyncDrive app;
    private final StartApp start = new StartApp();

    /** The phone's media table (Robolectric has no MediaStore): one row a file. */
    public static class Media extends ContentProvider {
        public static final List<Object[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String[] columns = { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE,
                    MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_MODIFIED };
            MatrixCursor cursor = new MatrixCursor(columns);
            String table = uri.getPathSegments().get(1);
            synchronized (ROWS) {
                for (Object[] row : ROWS) {
                    if (table.equals(row[6])) {
                        cursor.addRow(java.util.Arrays.copyOf(row, 6));
                    }
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * The phone (Wi-Fi, its media table and address book with a contact) and the start's stand-ins with a
     * contacts-only account, an existing one; the cloud account only where pictures go up.
     */
    @Before
    public void setUp() throws Exception {
        app = (SyncDrive) RuntimeEnvironment.getApplication();
        Media.ROWS.clear();
        Robolectric.setupContentProvider(Media.class, "media");
        Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
        ContactSyncTest.addPhoneContact("Bob", "Ray", "5550001");
        shadowOf(app.getPackageManager()).setPackagesForUid(android.os.Process.myUid(), app.getPackageName());
        network(ConnectivityManager.TYPE_WIFI);
        cloud = List.of("scheduledBackupWaitsForWifi", "alarmStartsBackupAndRebootSetsItAgain").contains(test.getMethodName());
        start.host(cloud);
        start.wsg.account("1" + StartApp.NUMBER).created = !cloud;
    }

    /** Whether the test's account has a cloud store (else contacts only). */
    private boolean cloud;

    @After
    public void tearDown() {
        start.stop();
    }

    /**
     * The user signs up, ticking these data classes; home, once its initial backup (with the
     * contacts sync of a contacts-only account) has ended.
     */
    private Activity home(String... backUp) throws Exception {
        List<Activity> screens = StartApp.signUp(app, StartApp.NUMBER, StartApp.PASSWORD, backUp);
        HomeSummaryTest.initialBackupDone(app);
        if (!cloud) {
            await(() -> app.mPreferencesEndPoint.getInt("contacts_backup_status") == 2);
        }
        return screens.get(screens.size() - 1);
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    /** A picture on the phone that the media table lists. */
    private File picture(String name) throws Exception {
        return picture(tmp.newFile(name));
    }

    /** The picture (four bytes) written to the file, and listed in the media table. */
    static File picture(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] { 1, 2, 3, (byte) file.getName().length() });
        }
        synchronized (Media.ROWS) {
            Media.ROWS.add(new Object[] { Media.ROWS.size() + 1, file.getAbsolutePath(), file.getName(), file.length(),
                    "image/jpeg", file.lastModified() / 1000, "images" });
        }
        return file;
    }

    /** Android's media scanner has finished: the app's scanner looks at the media table again. */
    private void mediaScanned(int pictures) throws InterruptedException {
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(tmp.getRoot())));
        await(() -> app.mLocalMediaScanner.getPendingCounts(MediaType.PICTURE)[0] == pictures);
    }

    /** Runs the main looper until the condition holds (the backup works on its own threads). */
    private void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The clock moves too, for the delayed messages of the app's own threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent startedService(Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** The pictures that reached the cloud store. */
    private long uploads() {
        return start.cloud.getRequests().stream()
                .filter(r -> r.startsWith("PUT /users/" + app.mAuthenticationStorage.getDvUserUid() + "/files")).count();
    }

    /** The phone's contacts that the SyncML stand-in keeps for the account. */
    private String syncedContacts() {
        return start.syncml.contacts("1" + StartApp.NUMBER, "CONTACTS").values().toString();
    }

    private Notification notification(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    private CharSequence title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE);
    }

    /** Runs SyncService as Android would once the backup started it. */
    private SyncService runSyncService(int flags) throws InterruptedException {
        Intent[] start = new Intent[1];
        await(() -> (start[0] = startedService(SyncService.class)) != null);
        assertEquals(flags, start[0].getIntExtra("flags", 0));
        return Robolectric.buildService(SyncService.class, start[0]).create().startCommand(0, 1).get();
    }

    @Test
    public void manualBackupSyncsContacts() throws Exception {
        Activity home = home("contacts.sync");
        // a new contact on the phone; "back up now" on home
        ContactSyncTest.addPhoneContact("Eve", "Park", "5550007");
        assertTrue(shadowOf(home).clickMenuItem(R.id.al));
        SyncService service = runSyncService(1);
        await(() -> shadowOf(service).isStoppedBySelf());
        await(() -> app.mPreferencesEndPoint.getInt("contacts_backup_status") == 2);
        assertTrue(syncedContacts(), syncedContacts().contains("Park;Eve"));
        assertNull(notification(47857));
        assertEquals(app.getText(R.string.backup_finished), title(notification(3)));
    }

    /** A contacts-only account: the alarm's backup has the sync service count the contacts, then syncs them. */
    @Test
    public void alarmBackupSyncsTheNewContact() throws Exception {
        home("contacts.sync");
        ContactSyncTest.addPhoneContact("Eve", "Park", "5550007");
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        // the count that the sync service is asked for: Android runs its start
        await(() -> {
            StartApp.deliverStarts(app);
            return syncedContacts().contains("Park;Eve");
        });
    }

    /** The cloud account: the alarm's backup uploads the new picture. */
    @Test
    public void alarmStartsBackupAndRebootSetsItAgain() throws Exception {
        home("photos.sync");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // A reboot clears the alarms; the app sets its own again.
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarms.getNextScheduledAlarm().operation);
        assertNull(alarms.getNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(86400000L, alarm.getIntervalMs());

        // the alarm's backup uploads the phone's new picture
        picture("a.jpg");
        mediaScanned(1);
        alarm.operation.send();
        SyncService service = runSyncService(4);
        await(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(1, uploads());
    }

    /** "Never" chosen in the settings: after a reboot no backup alarm comes for a year. */
    @Test
    public void neverInTheSettingsSetsNoBackupAlarm() throws Exception {
        home("contacts.sync");
        NabSettingsActivity settings = Robolectric.buildActivity(NabSettingsActivity.class).setup().get();
        ListView list = (ListView) settings.getSettingsFragment().getView().findViewById(android.R.id.list);
        int position = 0;
        while (((SettingsRow) list.getAdapter().getItem(position))._id != 2) {
            position++;
        }
        // the interval row: "Never", OK
        list.performItemClick(null, position, 2);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog interval = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) interval.findViewById(R.id.lM)).setChecked(true);
        interval.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        long every = alarm == null ? Long.MAX_VALUE : alarm.getIntervalMs();
        assertTrue("a backup every " + every + " ms", every > 365 * 86400000L);
    }

    @Test
    public void mandatoryUpdateStopsScheduledBackup() throws Exception {
        home("contacts.sync");
        // a newer version is out: the alarm's update check finds it and the backup ends there
        start.syncml.setLatestVersion("9.0", start.syncml.getUrl() + "/app-9.0.apk");
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens of the sign-up
        }
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        await(() -> app.mPreferencesEndPoint.getInt("backup_status") == 3);
        assertNull(startedService(SyncService.class));
        // its contacts part never began (a scheduled backup marks it in progress first)
        assertEquals(2, app.mPreferencesEndPoint.getInt("contacts_backup_status"));
        // and the user is told (the update's notification: HomeSummaryTest)
        Intent warning = shadowOf(app).getNextStartedActivity();
        assertEquals(WarningActivity.class.getName(), warning.getComponent().getClassName());
    }

    @Test
    public void cancelledBackupStopsAndSaysSo() throws Exception {
        Activity home = home("contacts.sync");
        ContactSyncTest.addPhoneContact("Eve", "Park", "5550007");
        // a slow contacts server: the contacts sync is still on when the user cancels
        start.syncml.setDelay(5000);
        assertTrue(shadowOf(home).clickMenuItem(R.id.al));
        SyncService service = runSyncService(1);
        await(() -> app.mPreferencesEndPoint.getInt("contacts_backup_status") == 1);
        assertTrue(shadowOf(home).clickMenuItem(R.id.bW));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(service).isStoppedBySelf());
        await(() -> app.mPreferencesEndPoint.getInt("contacts_backup_status") == 3);
        assertFalse(app.mSyncUtils.isBackupInProgress());
        assertNull(notification(47857));
        assertEquals(app.getText(R.string.transfer_paused), title(notification(3)));
    }

    @Test
    public void scheduledBackupWaitsForWifi() throws Exception {
        home("photos.sync");
        // Wi-Fi only (the settings' default); the phone on mobile data, a new picture
        picture("a.jpg");
        network(ConnectivityManager.TYPE_MOBILE);
        mediaScanned(1);
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        await(() -> app.mSyncUtils.isWaitingForWifi());
        Intent wait = startedService(WaitForWifiService.class);
        assertNotNull(wait);
        assertNull(startedService(SyncService.class));

        WaitForWifiService waiting = Robolectric.buildService(WaitForWifiService.class, wait).create()
                .startCommand(0, 1).get();
        network(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> !app.mSyncUtils.isWaitingForWifi());
        assertTrue(shadowOf(waiting).isStoppedBySelf());
        SyncService service = runSyncService(4);
        await(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(1, uploads());
    }
}
