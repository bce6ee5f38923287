package com.bridato.syncdrive.android.ui.gui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.stubs.TvServer;
import com.bridato.syncdrive.android.CloudStoreRule;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.BackupTest;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.RemoteDataEndPoint;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionContainer;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.model.tv.TVSessionState;
import com.bridato.syncdrive.android.ui.StartApp;
import com.minonia.configs.Config;
import com.bridato.syncdrive.android.ui.musicplayer.MusicService;
import com.minonia.util.Log;

import java.io.ByteArrayInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The file screens against the cloud store stand-in. Restore finds what the cloud holds and the
 * phone lacks, and brings those files to the phone; it refuses a caller without the app's signature
 * and while a transfer runs. Upload sends the pictures chosen on its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FileScreensTest {

    @Rule
    public CloudStoreRule cloud = new CloudStoreRule();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] { new Signature("30820102") };
        BackupTest.Media.ROWS.clear();
        Robolectric.setupContentProvider(BackupTest.Media.class, "media");
    }

    private Intent restoreIntent(byte[] cert) {
        return new Intent(app, RestoreActivity.class).putExtra("cert_bytes", cert);
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The first view of exactly this class under the root. */
    private static View find(View root, Class<?> type) {
        if (root.getClass() == type) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(View view) {
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    @Test
    public void restoreBringsBackWhatThePhoneLacks() throws Exception {
        cloud.server.put(CloudStoreRule.USER, "default", "/a.jpg", "kept".getBytes(StandardCharsets.UTF_8));
        cloud.server.put(CloudStoreRule.USER, "default", "/b.jpg", "lost".getBytes(StandardCharsets.UTF_8));
        BackupTest.Media.ROWS.add(new Object[] { 1, "/sdcard/DCIM/a.jpg", "a.jpg", 4L, "image/jpeg", 0L, "images" });

        byte[] cert = CloudStoreRule.get(PackageSignatureHelper.class).getSignatureBytes();
        RestoreActivity activity = Robolectric.buildActivity(RestoreActivity.class, restoreIntent(cert)).setup().get();
        View action = activity.findViewById(R.id.restore_action_fragment_container);
        TextView summary = (TextView) find(action, TextView.class);
        await(() -> text(summary).equals(app.getString(R.string.restore_summary, 1, 0, 0, 0)));
        assertEquals(View.GONE, activity.findViewById(R.id.restore_scan_fragment_container).getVisibility());
        assertTrue(summary.isShown());

        Button restore = (Button) find(action, Button.class);
        restore.performClick();
        File restored = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "b.jpg");
        await(() -> restored.exists() && text(summary).equals(app.getString(R.string.restore_progress, 1, 1)));
        assertArrayEquals("lost".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(restored.toPath()));
        assertTrue(!new File(restored.getParentFile(), "a.jpg").exists());
    }

    @Test
    public void leavingTheRestoreScreenWhileItRestoresLetsTheRestoreFinish() throws Exception {
        cloud.server.put(CloudStoreRule.USER, "default", "/b.jpg", "lost".getBytes(StandardCharsets.UTF_8));
        byte[] cert = CloudStoreRule.get(PackageSignatureHelper.class).getSignatureBytes();
        ActivityController<RestoreActivity> controller = Robolectric.buildActivity(RestoreActivity.class, restoreIntent(cert)).setup();
        View action = controller.get().findViewById(R.id.restore_action_fragment_container);
        await(() -> text(find(action, TextView.class)).equals(app.getString(R.string.restore_summary, 1, 0, 0, 0)));
        find(action, Button.class).performClick();
        // the user goes back at once; the progress that the screen showed is no longer asked for
        controller.pause().stop().destroy();
        File restored = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "b.jpg");
        await(() -> restored.exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void restoreIsRefusedWithoutSignatureOrWhileTransferRuns() {
        RestoreActivity unsigned = Robolectric.buildActivity(RestoreActivity.class, restoreIntent(new byte[] { 1 }))
                .setup().get();
        assertTrue(unsigned.isFinishing());
        assertEquals(null, unsigned.findViewById(R.id.restore_scan_fragment_container));

        CloudStoreRule.get(ActivityRuntimeState.class).setInMctActivity(this, true);
        byte[] cert = CloudStoreRule.get(PackageSignatureHelper.class).getSignatureBytes();
        RestoreActivity busy = Robolectric.buildActivity(RestoreActivity.class, restoreIntent(cert)).setup().get();
        assertTrue(busy.isFinishing());
        assertEquals(null, busy.findViewById(R.id.restore_scan_fragment_container));
    }

    @Test
    public void chosenPicturesAreUploaded() throws Exception {
        File dir = new File(app.getFilesDir(), "DCIM");
        dir.mkdirs();
        for (String name : new String[] { "c.jpg", "d.jpg" }) {
            File file = new File(dir, name);
            Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
            BackupTest.Media.ROWS.add(new Object[] { BackupTest.Media.ROWS.size() + 1, file.getAbsolutePath(), name,
                    file.length(), "image/jpeg", 0L, "images" });
        }
        UploadMediaActivity activity = Robolectric.buildActivity(UploadMediaActivity.class).setup().get();
        ListView list = (ListView) find(activity.findViewById(android.R.id.content), ListView.class);
        assertEquals(2, list.getCount());
        list.setItemChecked(1, true);
        find(activity.findViewById(android.R.id.content), Button.class).performClick();
        TextView status = (TextView) find(activity.findViewById(android.R.id.content), TextView.class);
        await(() -> text(status).equals(app.getString(R.string.upload_done, 1)));
        // The cloud's picture listing, as the gallery loads it, holds the chosen picture alone.
        ListQueryDto query = new ListQueryDto();
        query.setTypeOfItem("PICTURE");
        query.setStartItem(1);
        query.setEndItem(10);
        List<String> listed = new ArrayList<>();
        AtomicBoolean answered = new AtomicBoolean();
        CloudStoreRule.get(RemoteDataEndPoint.class).getPictures(query,
                new AbstractListGuiCallback<DescriptionContainer<DescriptionItem>>(CloudStoreRule.get(Log.class)) {
                    @Override
                    public void onSuccess(DescriptionContainer<DescriptionItem> result) {
                        result.getResultList().forEach(item -> listed.add(item.getFileName()));
                        answered.set(true);
                    }
                });
        await(answered::get);
        assertEquals(List.of(list.getItemAtPosition(1)), listed);
    }

    /** Taps the side menu's entry with this text; false when the menu shows none that is enabled. */
    private static boolean tapMenu(ListView menu, String entry) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if (entry.equals(text(find(row, TextView.class))) && menu.getAdapter().isEnabled(i)) {
                menu.performItemClick(row, i, menu.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
        }
        return false;
    }

    @Test
    public void tvConnectsWithTheCodeItShowsAndDisconnectsFromTheSideMenu() throws Exception {
        try (TvServer tvService = new TvServer()) {
            Config config = new Config();
            config.parseClientConfig(new ByteArrayInputStream(("<config><setting name=\"tv.enabled\" value=\"true\"/>"
                    + "<setting name=\"tv.url\" value=\"" + tvService.getBase() + "\"/></config>")
                    .getBytes(StandardCharsets.UTF_8)));
            CloudStoreRule.get(ApiConfigUpdater.class).getSncConfiguration().applyConfig(config, "video/mp4");
            ToolsActivity screen = Robolectric.buildActivity(ToolsActivity.class).setup().get();
            ListView menu = StartApp.sideMenu(screen.getWindow().getDecorView());
            TVSessionState session = CloudStoreRule.get(TVSessionState.class);

            assertTrue(tapMenu(menu, app.getString(R.string.iC)));
            Intent auth = shadowOf(app).getNextStartedActivity();
            assertEquals(TvAuthActivity.class.getName(), auth.getComponent().getClassName());
            TvAuthActivity tv = Robolectric.buildActivity(TvAuthActivity.class, auth).setup().get();
            View content = tv.findViewById(android.R.id.content);
            String code = tvService.showCode();
            // A code that no TV shows is refused and the screen stays.
            EditText typed = (EditText) find(content, EditText.class);
            typed.setText("x" + code);
            find(content, Button.class).performClick();
            TextView message = (TextView) find(content, TextView.class);
            await(() -> text(message).equals(app.getString(R.string.tv_code_refused)));
            assertTrue(!tv.isFinishing() && !session.isConnected());

            typed.setText(code);
            find(content, Button.class).performClick();
            await(tv::isFinishing);
            assertTrue(session.isConnected());
            assertEquals(CloudStoreRule.TOKEN, tvService.tokenOf(code));
            assertTrue(!tapMenu(menu, app.getString(R.string.iC)));

            assertTrue(tapMenu(menu, app.getString(R.string.iD)));
            assertTrue(!session.isConnected());
            await(() -> tvService.tokenOf(code) == null);
            assertTrue(!tapMenu(menu, app.getString(R.string.iD)));
        }
    }

    @Test
    public void aTappedCloudSongQueuesItsListAndPlaysWithPauseAndNextInTheMiniPlayer() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        for (String song : new String[] { "a", "b", "c" }) {
            cloud.server.put(CloudStoreRule.USER, "default", "/" + song + ".mp3", song.getBytes(StandardCharsets.UTF_8));
        }
        // The side menu's Music entry opens the songs of the cloud; tapping one plays the list from it.
        SongsActivity songs = Robolectric.buildActivity(SongsActivity.class, new Intent(app, SongsActivity.class))
                .setup().get();
        View root = songs.getWindow().getDecorView();
        BrowseCloudTest.await(() -> BrowseCloudTest.list(root) != null
                && BrowseCloudTest.list(root).getAdapter() != null && BrowseCloudTest.list(root).getCount() == 3);
        AbsListView rows = BrowseCloudTest.list(root);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        BrowseCloudTest.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent queued = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayNowActivity.class.getName(), queued.getComponent().getClassName());
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        MusicService service = controller.get();

        // The play-now list holds the songs; its mini player shows the tapped one, which plays.
        PlayNowActivity playNow = Robolectric.buildActivity(PlayNowActivity.class, queued).setup().get();
        View queue = playNow.getWindow().getDecorView();
        BrowseCloudTest.await(() -> BrowseCloudTest.list(queue) != null && BrowseCloudTest.list(queue).getCount() == 3);
        for (int i = 0; i < 3; i++) {
            DescriptionItem song = (DescriptionItem) BrowseCloudTest.list(queue).getItemAtPosition(i);
            assertEquals("abc".charAt(i) + ".mp3", song.getFileName());
        }
        View mini = playNow.findViewById(R.id.he);
        BrowseCloudTest.await(() -> BrowseCloudTest.texts(mini).contains("b.mp3") && find(mini, TextView.class).isShown());
        assertTrue(shadowOf(player(service)).isReallyPlaying());

        tap(mini, app.getString(R.string.music_pause), service);
        assertTrue(!shadowOf(player(service)).isReallyPlaying());
        assertTrue(BrowseCloudTest.texts(mini).contains(app.getString(R.string.music_play)));
        // the player still reads the song that it plays from the file that it opened
        InputStream playing = new FileInputStream(new File(app.getCacheDir(), "song"));
        tap(mini, app.getString(R.string.music_next), service);
        BrowseCloudTest.await(() -> BrowseCloudTest.texts(mini).contains("c.mp3"));
        assertTrue(shadowOf(player(service)).isReallyPlaying());
        assertArrayEquals("b".getBytes(StandardCharsets.UTF_8), playing.readAllBytes());
        playing.close();
        assertArrayEquals("c".getBytes(StandardCharsets.UTF_8),
                Files.readAllBytes(new File(app.getCacheDir(), "song").toPath()));
        controller.destroy();
        BrowseCloudTest.await(() -> !find(mini, TextView.class).isShown());
    }

    /** Taps the mini player's button with this text and hands the service what the tap sent it. */
    private void tap(View mini, String label, MusicService service) throws Exception {
        for (View button = find(mini, Button.class); ; ) {
            ViewGroup bar = (ViewGroup) button.getParent();
            for (int i = 0; i < bar.getChildCount(); i++) {
                if (label.equals(text(bar.getChildAt(i)))) {
                    bar.getChildAt(i).performClick();
                    service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
            throw new AssertionError(label + " not in " + BrowseCloudTest.texts(mini));
        }
    }

    private static android.media.MediaPlayer player(MusicService service) throws Exception {
        java.lang.reflect.Field field = MusicService.class.getDeclaredField("player");
        field.setAccessible(true);
        return (android.media.MediaPlayer) field.get(service);
    }
}
