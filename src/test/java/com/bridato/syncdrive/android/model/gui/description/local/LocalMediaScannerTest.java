package com.bridato.syncdrive.android.model.gui.description.local;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.bridato.syncdrive.android.CloudStoreRule;
import com.bridato.syncdrive.android.ui.StartApp;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.PictureDescriptionItem;
import com.bridato.syncdrive.android.model.util.FilePathHashtableHandler;
import com.bridato.syncdrive.android.model.util.HashtableWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The media scanner over the phone's media database, as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaScannerTest {

    private long time = 1000;
    private final StartApp start = new StartApp();

    /** The user has signed up, as the app starts its scan for them. */
    @Before
    public void host() throws Exception {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        // an account that exists already, contacts only: the sign-up steps, without the new account's wait
        start.host(false);
        start.wsg.account("1" + StartApp.NUMBER).created = true;
        StartApp.signUp(RuntimeEnvironment.getApplication(), StartApp.NUMBER, StartApp.PASSWORD);
    }

    @After
    public void stop() {
        start.stop();
    }

    private String add(Uri table, String name, String mime) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM"), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[100]);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.SIZE, 100L);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, time++);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
        return file.getPath();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits for the scan as the backup does, but not for ever. */
    private static void awaitScan() throws InterruptedException {
        Thread waiter = new Thread(LocalMediaScanner::awaitInitialScan);
        waiter.setDaemon(true);
        waiter.start();
        waiter.join(60000);
        assertTrue("the scan did not finish", !waiter.isAlive());
    }

    @Test
    public void findsMediaCountsWhatWaitsForUploadAndNoticesANewPicture() throws Exception {
        LocalMediaScanner scanner = CloudStoreRule.get(LocalMediaScanner.class);
        // the scan at the start has waited for the client config of the signed-up user
        awaitScan();
        String uploaded = add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.jpg", "image/jpeg");
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "b.jpg", "image/jpeg");
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "c.mp4", "video/mp4");
        add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "d.mp3", "audio/mpeg");
        PictureDescriptionItem backedUp = new PictureDescriptionItem();
        backedUp.setLocalFilePath(uploaded);
        backedUp.setFileSize(100);
        CloudStoreRule.get(HashtableWrapper.class).putBackedUp(backedUp);

        scanner.rescan();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        awaitScan();
        assertArrayEquals(new int[]{1, 2}, scanner.getPendingCounts(LatestMediaLoader.MediaType.PICTURE));
        assertArrayEquals(new int[]{1, 1}, scanner.getPendingCounts(LatestMediaLoader.MediaType.VIDEO));
        assertArrayEquals(new int[]{1, 1}, scanner.getPendingCounts(LatestMediaLoader.MediaType.AUDIO));
        assertEquals(3, CloudStoreRule.get(FilePathHashtableHandler.class).getPending().size());

        AtomicReference<DescriptionItem> inserted = new AtomicReference<>();
        OnLocalMediaListener listener = new OnLocalMediaListener() {
            @Override
            public void onMediaCountChanged(LatestMediaLoader.MediaType mediaType, int pendingCount, int totalCount) {
            }

            @Override
            public void onMediaModified(LatestMediaLoader.MediaType mediaType, DescriptionItem item,
                    MediaModifiedState state) {
                inserted.set(item);
            }

            @Override
            public void onAlbumListUpdated(LatestMediaLoader.MediaType mediaType, List<DescriptionItem> albums) {
            }
        };
        scanner.addListener(listener);
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "new.jpg", "image/jpeg");
        await(() -> inserted.get() != null);
        assertEquals("new.jpg", inserted.get().getFileName());
        assertArrayEquals(new int[]{2, 3}, scanner.getPendingCounts(LatestMediaLoader.MediaType.PICTURE));
    }

    @Test
    public void countsPicturesOfTheSameNameInTwoFolders() throws Exception {
        LocalMediaScanner scanner = CloudStoreRule.get(LocalMediaScanner.class);
        awaitScan();
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Camera/IMG_0001.jpg", "image/jpeg");
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Screenshots/IMG_0001.jpg", "image/jpeg");

        scanner.rescan();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        awaitScan();
        // two pictures, both waiting for upload
        assertArrayEquals(new int[]{2, 2}, scanner.getPendingCounts(LatestMediaLoader.MediaType.PICTURE));
        assertEquals(2, CloudStoreRule.get(FilePathHashtableHandler.class).getPending().size());
    }
}
