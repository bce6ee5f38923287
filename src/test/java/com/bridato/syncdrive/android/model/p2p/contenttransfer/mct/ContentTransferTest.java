package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.ClientProgressObserver;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.DataCollectionPopulator;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.MediaTransferableCategory;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.ServerProgressObserver;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mctService.MediaTransferService;
import com.bridato.syncdrive.android.ui.p2p.activities.CancelRestoreActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ResumeRestoreActivity;
import com.minonia.p2p.containers.ItemCategory;
import com.bridato.stubs.CountlyServer;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.minonia.mct.sdk.contacts.aggregated.TestContactsProvider;
import com.minonia.mct.sdk.content.extraction.TestPhoneProvider;
import com.minonia.mct.sdk.reporting.countly.openudid.OpenUDID_manager;


import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Two phones' worth of the transfer engine on 127.0.0.1: each has its own object graph, the
 * source serves what it extracted and the target restores it. The phone's providers are shared,
 * so they are emptied between the extraction and the restore.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTransferTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SyncDrive app;
    private ContentResolver resolver;
    private File phone;

    @Before
    public void setUp() throws Exception {
        app = (SyncDrive) RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        phone = tmp.newFolder("storage", "emulated");
        ShadowEnvironment.setExternalStorageDirectory(phone.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestPhoneProvider.install();
        Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[0]);
        TestPhoneProvider.seedMessages(resolver);
        Uri raw = TestPhoneProvider.insert(resolver, "content://com.android.contacts/raw_contacts", "account_name", "phone");
        TestPhoneProvider.insert(resolver, "content://com.android.contacts/data", "raw_contact_id", raw.getLastPathSegment(),
                "mimetype", "vnd.android.cursor.item/name", "data1", "Ann Lee", "data2", "Ann", "data3", "Lee");
        TestPhoneProvider.insert(resolver, "content://com.android.contacts/data", "raw_contact_id", raw.getLastPathSegment(),
                "mimetype", "vnd.android.cursor.item/phone_v2", "data1", "+4711", "data2", "2");
        media("content://media/external/images/media", "DCIM/a.jpg");
        media("content://media/external/video/media", "Movies/b.mp4");
        media("content://media/external/audio/media", "Music/c.mp3");
    }

    private void media(String uri, String path) throws Exception {
        File file = new File(phone, path);
        FileUtils.writeStringToFile(file, "bytes of " + path);
        TestPhoneProvider.insert(resolver, uri, "_data", file);
    }

    private final java.util.List<MobileContentTransferServiceWrapper> phones = new java.util.ArrayList<MobileContentTransferServiceWrapper>();

    @After
    public void tearDown() throws Exception {
        for (MobileContentTransferServiceWrapper phone : phones) {
            OtherPhone.release(phone);
        }
    }

    private MobileContentTransferServiceWrapper phone(SyncDrive app) throws Exception {
        MobileContentTransferServiceWrapper phone = OtherPhone.transfer(app, tmp.newFolder());
        phones.add(phone);
        return phone;
    }

    private int count(String uri) {
        Cursor cursor = resolver.query(Uri.parse(uri), null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** The result of the last broadcast of the action, waiting up to five seconds for one. */
    private Boolean reply(String action) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
            for (int j = sent.size() - 1; j >= 0; j--) {
                if (action.equals(sent.get(j).getAction())) {
                    return sent.get(j).getBooleanExtra("result", false);
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    private String pinShown() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if ("com.minonia.p2p.PinAction".equals(intent.getAction())) {
                return intent.getStringExtra("pin");
            }
        }
        return null;
    }

    /** Pairs the target with the source by its PIN, fetches the offer and selects all of it. */
    private void pair(MobileContentTransferServiceWrapper source, MobileContentTransferServiceWrapper target)
            throws Exception {
        source.prepareTransfer();
        assertTrue(source.setTimeouts(0, 0));
        source.loadContent("com.minonia.p2p.ACTION_EXTRACTION_PROGRESS", "progress", 500, "");
        target.preparePairing();
        target.setServer("127.0.0.1", source.getServerPort());
        target.requestPin("someText", "PIN_CREATED", 0);
        String pin = null;
        for (int i = 0; i < 100 && pin == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            pin = pinShown();
        }
        target.setPin(pin);
        target.verifyPin(10000, pin, "com.minonia.p2p.PIN_AUTH_INTENT");
        assertEquals(Boolean.TRUE, reply("com.minonia.p2p.PIN_AUTH_INTENT"));
        assertTrue(target.connect(40000, 0, false));
        // what the selection screen hands on when all is chosen
        for (java.util.Map.Entry<String, Integer> sync : target.dbHandler.getSyncCounts().entrySet()) {
            target.restoreDetails.putCategory(sync.getKey(), new ItemCategory(sync.getKey(), sync.getValue(), 0, 0, 0, 0));
        }
        for (MediaTransferableCategory media : target.dbHandler.getMediaCategories(0)) {
            target.restoreDetails.putCategory(media.getName(), new ItemCategory(media.getName(), media.getCount(), 0, 0, media.getSizeInBytes(), 0));
        }
        new DataCollectionPopulator(target.dataCollectionWrapper.getDataCollection(), target.logger)
                .populate(target.dbHandler.getMediaCategories(0), target.dbHandler.getSyncCounts().entrySet());
        target.setContactsEnabled(true);
        target.setCallLogsEnabled(true);
        target.setMessagesEnabled(true);
        // the phone is emptied, as a new one would be
        resolver.delete(Uri.parse("content://sms"), null, null);
        resolver.delete(Uri.parse("content://call_log/calls"), null, null);
        resolver.delete(Uri.parse("content://mms"), null, null);
        resolver.delete(Uri.parse("content://com.android.contacts/raw_contacts"), null, null);
    }

    /** Hears the target's restore; the first progress of holdAt holds the restore until released. */
    private static class Statuses extends LinkedBlockingQueue<String> implements ClientProgressObserver {
        final String holdAt;
        final CountDownLatch reached = new CountDownLatch(1);
        final CountDownLatch released = new CountDownLatch(1);

        Statuses(String holdAt) {
            this.holdAt = holdAt;
        }

        public void onTransferStarted() {}
        public void onStatus(String status) { add(status); }
        public void onCategoryChanged() {}
        public void onRestoreStarted() {}

        public void onProgress(String category) {
            if (category.equals(holdAt) && reached.getCount() > 0) {
                reached.countDown();
                try {
                    released.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        void holdThen(Runnable action) throws InterruptedException {
            assertTrue(reached.await(60, TimeUnit.SECONDS));
            action.run();
            released.countDown();
        }
    }

    @Test
    public void targetGetsContactsCallsMessagesAndMediaWithThePinAndReportsToCountly() throws Exception {
        MobileContentTransferServiceWrapper source = phone(app);
        MobileContentTransferServiceWrapper target = phone(app);
        pair(source, target);
        // the data collection settings as the screens hand them on, its target "appKey,serverUrl"
        CountlyServer countly = new CountlyServer();
        target.setupDataCollection(true, "mctkey," + countly.getUrl(), "opco", "", "", "");
        Statuses statuses = new Statuses("");
        target.addClientObserver(statuses);
        File downloads = tmp.newFolder("downloads");
        target.setDownloadPath(downloads.getAbsolutePath());
        target.start(downloads.getAbsolutePath(), "", 1000L);
        assertEquals("transfer.complete", statuses.poll(60, TimeUnit.SECONDS));
        assertEquals("restore.complete", statuses.poll(60, TimeUnit.SECONDS));

        assertEquals(2, count("content://sms"));
        assertEquals(1, count("content://call_log/calls"));
        assertEquals(1, count("content://mms"));
        assertEquals(1, count("content://com.android.contacts/raw_contacts"));
        // each file keeps the source's path beneath the download folder
        for (String path : new String[] {"DCIM/a.jpg", "Movies/b.mp4", "Music/c.mp3"}) {
            assertEquals("bytes of " + path, FileUtils.readFileToString(new File(downloads, new File(phone, path).getPath())));
        }

        // the session begins at once, with the id that the OpenUDID sync settles on the main thread
        // (the stand-in refuses one without); the transfer's and each category's events wait in
        // the queue for its timer, as there are fewer than ten
        java.util.Map<String, String> session = null;
        for (int i = 0; i < 100 && session == null; i++) {
            ShadowLooper.idleMainLooper();
            session = countly.awaitRequestWith("begin_session", 100);
        }
        countly.stop();
        assertNotNull("no session with a device id", session);
        assertEquals("mctkey", session.get("app_key"));
        assertEquals(app.getSharedPreferences(OpenUDID_manager.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(OpenUDID_manager.PREF_KEY, null), session.get("device_id"));
        EventQueue events = Countly.getInstance(null).eventQueue;
        for (int i = 0; i < 100 && events.size() < 7; i++) {
            Thread.sleep(50);
        }
        String queued = java.net.URLDecoder.decode(events.events(), "UTF-8");
        assertTrue(queued, queued.contains("\"key\":\"mct_transfer\"")
                && queued.contains("\"name\":\"images\"") && queued.contains("\"name\":\"contacts\""));
    }

    /** A server observer that adds the next when the transfer starts, as a screen that comes. */
    private static ServerProgressObserver registersOnStart(final MobileContentTransferServiceWrapper phone,
            final ServerProgressObserver next) {
        return new ServerProgressObserver() {
            public void onStatusUpdate(com.minonia.p2p.containers.Status status) {}
            public void onTransferStarted() { phone.addServerObserver(next); }
            public void onTransferDone() {}
            public void onTransferFinished() {}
            public void onTransferCancelled() {}
            public void onConnectionLost() {}
        };
    }

    @Test
    public void screensThatRegisterWhileTheObserversAreToldEndNoTransfer() throws Exception {
        MobileContentTransferServiceWrapper source = phone(app);
        final MobileContentTransferServiceWrapper target = phone(app);
        pair(source, target);
        source.addServerObserver(registersOnStart(source, registersOnStart(source, null)));
        final Statuses summary = new Statuses("");
        // the summary screen registers while the messages are still being restored
        target.addClientObserver(new Statuses("") {
            public void onProgress(String category) {
                if (category.equals("messages.sync")) {
                    target.addClientObserver(summary);
                }
            }
        });
        File downloads = tmp.newFolder("downloads");
        target.start(downloads.getAbsolutePath(), "", 1000L);
        assertEquals("restore.complete", summary.poll(60, TimeUnit.SECONDS));
        assertEquals(2, count("content://sms"));
        assertEquals(1, count("content://mms"));
    }

    /** The app's own transfer, the one its MediaTransferService acts on. */
    private MobileContentTransferServiceWrapper appTransfer() throws Exception {
        MediaTransferService service = Robolectric.buildService(MediaTransferService.class).create().get();
        Field field = MediaTransferService.class.getDeclaredField("mobileContentTransfer");
        field.setAccessible(true);
        MobileContentTransferServiceWrapper wrapper = (MobileContentTransferServiceWrapper) field.get(service);
        phones.add(wrapper);
        wrapper.setAggregatedContacts(app.getResources().getBoolean(R.bool.mct_transfer_option));
        return wrapper;
    }

    /** Runs the service with the intent the app started, as Android would. */
    private void runStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        // a start that names no component (the cancelled restore's network change) reaches no service
        while (intent.getComponent() == null) {
            intent = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(MediaTransferService.class, intent).create().startCommand(0, 1);
    }

    /** Taps the notification's action and the dialog's positive button that it opens. */
    private void confirmFromNotification(Class<? extends android.app.Activity> dialog) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(22340);
        Robolectric.buildService(MediaTransferService.class, shadowOf(notification.contentIntent).getSavedIntent())
                .create().startCommand(0, 1);
        Intent asked = shadowOf(app).getNextStartedActivity();
        android.app.Activity activity = Robolectric.buildActivity(dialog, asked).setup().get();
        activity.findViewById(com.bridato.syncdrive.android.ui.R.id.dL).performClick();
        runStartedService();
    }

    @Test
    public void cancelFromTheTargetStopsBothAndTheMessagesResume() throws Exception {
        MobileContentTransferServiceWrapper source = phone(app);
        final MobileContentTransferServiceWrapper target = appTransfer();
        pair(source, target);
        final java.util.List<String> sourceHeard = new java.util.concurrent.CopyOnWriteArrayList<String>();
        source.addServerObserver(new ServerProgressObserver() {
            public void onStatusUpdate(com.minonia.p2p.containers.Status status) {}
            public void onTransferStarted() {}
            public void onTransferDone() { sourceHeard.add("done"); }
            public void onTransferFinished() {}
            public void onTransferCancelled() { sourceHeard.add("cancelled"); }
            public void onConnectionLost() {}
        });
        Statuses statuses = new Statuses("messages.sync");
        target.addClientObserver(statuses);
        File downloads = tmp.newFolder("downloads");
        target.start(downloads.getAbsolutePath(), "", 1000L);
        assertEquals("transfer.complete", statuses.poll(60, TimeUnit.SECONDS));
        // the user cancels from the progress notification as the first message is restored
        statuses.holdThen(new Runnable() {
            public void run() {
                confirmFromNotification(CancelRestoreActivity.class);
            }
        });
        assertEquals("restore.cancelled", statuses.poll(60, TimeUnit.SECONDS));
        assertEquals(1, count("content://sms"));
        assertEquals(0, count("content://mms"));

        confirmFromNotification(ResumeRestoreActivity.class);
        for (int i = 0; i < 100 && count("content://mms") == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, count("content://sms"));
        assertEquals(1, count("content://mms"));
    }

    @Test
    public void cancelledMediaTransferStopsTheSourceToo() throws Exception {
        MobileContentTransferServiceWrapper source = phone(app);
        final MobileContentTransferServiceWrapper target = appTransfer();
        pair(source, target);
        final LinkedBlockingQueue<String> sourceHeard = new LinkedBlockingQueue<String>();
        source.addServerObserver(new ServerProgressObserver() {
            public void onStatusUpdate(com.minonia.p2p.containers.Status status) {}
            public void onTransferStarted() {}
            public void onTransferDone() { sourceHeard.add("done"); }
            public void onTransferFinished() {}
            public void onTransferCancelled() { sourceHeard.add("cancelled"); }
            public void onConnectionLost() {}
        });
        Statuses statuses = new Statuses("photos.sync");
        target.addClientObserver(statuses);
        File downloads = tmp.newFolder("downloads");
        target.start(downloads.getAbsolutePath(), "", 1000L);
        statuses.holdThen(new Runnable() {
            public void run() {
                Intent cancel = new Intent(app, MediaTransferService.class).setAction("do_cancel");
                Robolectric.buildService(MediaTransferService.class, cancel).create().startCommand(0, 1);
            }
        });
        assertEquals("restore.cancelled", statuses.poll(60, TimeUnit.SECONDS));
        assertEquals("cancelled", sourceHeard.poll(10, TimeUnit.SECONDS));
        assertTrue(new File(downloads, new File(phone, "DCIM/a.jpg").getPath()).exists());
        assertTrue(!new File(downloads, new File(phone, "Music/c.mp3").getPath()).exists());
        assertEquals(0, count("content://sms"));
    }
}
