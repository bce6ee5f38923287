package com.bridato.syncdrive.android.ui.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.provider.MediaStore;

import com.bridato.stubs.ConfigServer;
import com.bridato.syncdrive.android.CloudStoreRule;
import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.bridato.syncdrive.android.model.gui.description.local.LatestMediaLoader.MediaType;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.bridato.syncdrive.android.model.nab.SyncManagerService;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.model.util.sync.SyncService;
import com.bridato.syncdrive.android.model.util.sync.WaitForWifiService;
import com.torsavio.android.sync.rpc.IOperation;
import com.torsavio.android.sync.rpc.ISyncManager;
import com.torsavio.android.sync.rpc.OperationResult;
import com.torsavio.android.sync.utils.ContentProviderUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The phone's backup as SyncUtils.startBackup runs it: the update check and the contacts sync
 * through SyncManagerService (its sync service answered by a test double), the media upload by
 * SyncService, the Wi-Fi wait, the alarm and its schedule after a reboot, cancel, and the
 * notification.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public CloudStoreRule cloud = new CloudStoreRule();

    private SyncDrive app;
    private ConfigServer config;
    /** The sync service's operations that SyncManagerService asked for, e.g. "doSynchronize". */
    private final List<String> syncOps = new ArrayList<>();
    /** The update check's answer: 0 no update, 14 a mandatory one. */
    private volatile int updateCode;
    /** While set, a contacts sync runs until it is cancelled. */
    private volatile boolean slowSync;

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

    @Before
    public void setUp() throws Exception {
        app = (SyncDrive) RuntimeEnvironment.getApplication();
        Media.ROWS.clear();
        Robolectric.setupContentProvider(Media.class, "media");
        bindSyncService();
        app.mAuthenticationStorage.setProvisioned(true);
        app.mPreferenceManager.setNabAuthStatus(true);
        setting("photos.sync", 1);
        setting("videos.sync", 1);
        setting("contacts.sync", 1);
        setting("app.state", 1);
        network(ConnectivityManager.TYPE_WIFI);
        // Signed in: the carrier's config as the splash downloads it, and its location.
        config = new ConfigServer(new File("stubs/config"));
        File props = DebugProperties.getFile(app);
        props.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(props)) {
            w.write("sncconfig.url=" + config.getBase() + "/sncconfig\n");
        }
        app.mApiConfigUpdater.downloadGlobalConfig2();
        app.mApiConfigManager.setSingleOpco();
        app.mApiConfigUpdater.setLocationUri(config.getBase() + "/sncconfig");
        app.mApiConfigUpdater.refreshConfig4(app.mApiConfigManager);
        LocalMediaScanner.awaitInitialScan();
    }

    @After
    public void tearDown() throws Exception {
        // The backup's last tasks end here, so that none runs on into the next test.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch drained = new CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        await(() -> drained.getCount() == 0);
        config.close();
    }

    /**
     * SyncManagerService as Android binds it, and behind it the contacts sync service (issue 8's
     * host) answered by a double that records the operation and reports success, or an update.
     */
    private void bindSyncService() {
        SyncManagerService service = Robolectric.buildService(SyncManagerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncManagerService.class),
                service.onBind(new Intent()));
        ISyncManager manager = (ISyncManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ISyncManager.class }, (proxy, method, args) -> {
                    if (method.getReturnType() != IOperation.class) {
                        return null;
                    }
                    syncOps.add(method.getName());
                    OperationResult result = method.getName().equals("doCheckUpdates") && updateCode != 0
                            ? new OperationResult(3, updateCode, null) : new OperationResult(0, null, null);
                    CountDownLatch cancelled = new CountDownLatch(slowSync && method.getName().equals("doSynchronize") ? 1 : 0);
                    return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IOperation.class },
                            (p, m, a) -> {
                                if (m.getName().equals("cancel")) {
                                    cancelled.countDown();
                                } else if (m.getName().equals("join") && cancelled.getCount() > 0) {
                                    cancelled.await();
                                    return new OperationResult(1, null, null);
                                }
                                return m.getReturnType() == OperationResult.class ? result : null;
                            });
                });
        Binder binder = new Binder();
        binder.attachInterface(manager, "com.torsavio.android.sync.rpc.ISyncManager");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app.getPackageName() + ".sync.rpc.ISyncManager").setPackage(app.getPackageName()),
                new ComponentName(app, "SyncManagerImpl"), binder);
    }

    private void setting(String name, int value) {
        ContentProviderUtils.createOrUpdateSetting(app.getContentResolver(), name, value);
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
        long end = System.currentTimeMillis() + 20000;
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
        return cloud.server.getRequests().stream().filter(r -> r.startsWith("PUT /users/u1/files")).count();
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
    public void manualBackupUploadsMediaAndSyncsContacts() throws Exception {
        picture("a.jpg");
        picture("b.jpg");
        mediaScanned(2);
        app.mSyncUtils.startBackup(app, 1);
        SyncService service = runSyncService(1);
        assertEquals(app.getText(R.string.backup_started), title(notification(47857)));
        await(() -> shadowOf(service).isStoppedBySelf());
        await(() -> syncOps.contains("doSynchronize") && app.mPreferencesEndPoint.getInt("contacts_backup_status") == 2);
        assertFalse(syncOps.contains("doCheckUpdates"));
        assertEquals(2, uploads());
        assertEquals(0, app.mLocalMediaScanner.getPendingCounts(MediaType.PICTURE)[0]);
        assertEquals(2, app.mPreferencesEndPoint.getInt("backup_status"));
        assertNull(notification(47857));
        assertEquals(app.getText(R.string.backup_finished), title(notification(3)));
    }

    @Test
    public void alarmStartsBackupAndRebootSetsItAgain() throws Exception {
        picture("a.jpg");
        mediaScanned(1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // A reboot clears the alarms; the app sets its own again.
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarms.getNextScheduledAlarm().operation);
        assertNull(alarms.getNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(86400000L, alarm.getIntervalMs());

        alarm.operation.send();
        runSyncService(4);
        assertTrue(syncOps.contains("doCheckUpdates"));
    }

    @Test
    public void mandatoryUpdateStopsScheduledBackup() throws Exception {
        picture("a.jpg");
        mediaScanned(1);
        updateCode = 14;
        app.mSyncUtils.startBackup(app, 4);
        await(() -> app.mPreferencesEndPoint.getInt("backup_status") == 3);
        assertEquals(List.of("doCheckUpdates"), syncOps);
        assertNull(startedService(SyncService.class));
        assertEquals(app.getText(R.string.update_available),
                notification(1).extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals(WarningActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelledBackupStopsAndSaysSo() throws Exception {
        picture("a.jpg");
        mediaScanned(1);
        slowSync = true;
        app.mSyncUtils.startBackup(app, 1);
        SyncService service = runSyncService(1);
        await(() -> syncOps.contains("doSynchronize"));
        app.mSyncUtils.cancelBackup();
        await(() -> shadowOf(service).isStoppedBySelf());
        await(() -> app.mPreferencesEndPoint.getInt("contacts_backup_status") == 3);
        assertFalse(app.mSyncUtils.isBackupInProgress());
        assertNull(notification(47857));
        assertEquals(app.getText(R.string.transfer_paused), title(notification(3)));
    }

    @Test
    public void scheduledBackupWaitsForWifi() throws Exception {
        picture("a.jpg");
        setting("is.wifi.on", 1);
        network(ConnectivityManager.TYPE_MOBILE);
        mediaScanned(1);
        app.mSyncUtils.startBackup(app, 4);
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
