package com.bridato.syncdrive.android.model.datalayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.bridato.syncdrive.android.CloudStoreRule;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.conn.DvClient;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.RemoteDataEndPoint;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionContainer;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.FolderDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.PictureDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.model.gui.fragments.QueryLogicHelper;
import com.bridato.syncdrive.android.model.transport.AdHocDownloader;
import com.bridato.syncdrive.android.model.transport.DirectUploadHelper;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.FilePathHashtableHandler;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DeleteFileActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.FavoriteFileActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UpdatePlaylistsAlbumsAction;
import com.minonia.util.Log;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;


/** The cloud file jobs through the data layer as the screens call it, against the cloud store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudFilesTest {

    @Rule
    public CloudStoreRule cloud = new CloudStoreRule();
    private RemoteDataEndPoint endPoint;
    private DvClient client;
    private Log log;
    private final QueryLogicHelper queries = new QueryLogicHelper();

    @Before
    public void objects() {
        endPoint = CloudStoreRule.get(RemoteDataEndPoint.class);
        client = CloudStoreRule.get(DvClient.class);
        log = CloudStoreRule.get(Log.class);
    }

    private String seed(String path, String text) throws Exception {
        return cloud.server.put(CloudStoreRule.USER, "default", path, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Loads one page of a list as a screen does: start and end item, the callback in the background. */
    private DescriptionContainer<DescriptionItem> page(String type, String path, String field, int start, int end)
            throws Exception {
        ListQueryDto query = queries.createQuery(1, type, field, null, path, "default", null, null, null, null);
        queries.configureQuery(query, type, field, "asc", 1);
        query.setStartItem(start);
        query.setEndItem(end);
        AtomicReference<Object> answer = new AtomicReference<>();
        AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback =
                new AbstractListGuiCallback<DescriptionContainer<DescriptionItem>>(log) {
                    @Override
                    public void onSuccess(DescriptionContainer<DescriptionItem> result) {
                        answer.set(result);
                    }

                    @Override
                    public void onError(Exception e) {
                        answer.set(e);
                    }
                };
        switch (type) {
            case "PICTURE": endPoint.getPictures(query, callback); break;
            case "MOVIE": endPoint.getMovies(query, callback); break;
            case "SONG": endPoint.getSongs(query, callback); break;
            case "DOCUMENT": endPoint.getDocuments(query, callback); break;
            default: endPoint.getFiles(query, callback); break;
        }
        await(() -> answer.get() != null);
        if (answer.get() instanceof Exception) {
            throw (Exception) answer.get();
        }
        @SuppressWarnings("unchecked")
        DescriptionContainer<DescriptionItem> page = (DescriptionContainer<DescriptionItem>) answer.get();
        return page;
    }

    private static List<String> names(DescriptionContainer<DescriptionItem> page) {
        List<String> names = new ArrayList<>();
        for (DescriptionItem item : page.getResultList()) {
            names.add(item.getFileName());
        }
        return names;
    }

    @Test
    public void listsFoldersFilesAndKindsSortedAPageAtATime() throws Exception {
        seed("/b.jpg", "bb");
        seed("/a.png", "aaaa");
        seed("/trip/c.jpg", "ccc");
        seed("/clip.mp4", "m");
        seed("/song.mp3", "s");
        seed("/notes.txt", "n");

        DescriptionContainer<DescriptionItem> root = page("ALL", "/", "name", 1, 10);
        assertEquals(List.of("a.png", "b.jpg", "clip.mp4", "notes.txt", "song.mp3", "trip"), names(root));
        assertTrue(root.getResultList().get(5) instanceof FolderDescriptionItem);
        assertEquals(List.of("c.jpg"), names(page("ALL", "/trip", "name", 1, 10)));

        DescriptionContainer<DescriptionItem> first = page("PICTURE", null, "name", 1, 2);
        assertEquals(List.of("a.png", "b.jpg"), names(first));
        assertEquals(3, first.getTotalCount());
        assertFalse(first.isFinalContainer());
        DescriptionContainer<DescriptionItem> second = page("PICTURE", null, "name", 3, 4);
        assertEquals(List.of("c.jpg"), names(second));
        assertTrue(second.isFinalContainer());
        assertTrue(second.getResultList().get(0) instanceof PictureDescriptionItem);
        assertEquals(List.of("b.jpg", "c.jpg", "a.png"), names(page("PICTURE", null, "size", 1, 10)));
        assertEquals(List.of("clip.mp4"), names(page("MOVIE", null, "name", 1, 10)));
        assertEquals(List.of("song.mp3"), names(page("SONG", null, "name", 1, 10)));
        assertEquals(List.of("notes.txt"), names(page("DOCUMENT", null, "name", 1, 10)));
    }

    @Test
    public void downloadsAFileAndOpensItFromTheCacheWithoutTheServer() throws Exception {
        seed("/doc.txt", "hello");
        DescriptionItem item = page("DOCUMENT", null, "name", 1, 1).getResultList().get(0);

        CloudStoreRule.get(DownloadQueue.class).addItems(Collections.singletonList(item), false, false);
        await(() -> item.getLocalFilePath() != null && !CloudStoreRule.get(DownloadQueue.class).isActive());
        assertEquals("hello", new String(Files.readAllBytes(new File(item.getLocalFilePath()).toPath()),
                StandardCharsets.UTF_8));

        File opened = CloudStoreRule.get(AdHocDownloader.class).download(item);
        assertEquals("hello", new String(Files.readAllBytes(opened.toPath()), StandardCharsets.UTF_8));
        cloud.server.close();
        assertEquals(opened, CloudStoreRule.get(AdHocDownloader.class).download(item));
    }

    @Test
    public void uploadsThroughTheQueueWithProgressAndTheFileIsListed() throws Exception {
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "up.jpg");
        byte[] bytes = new byte[40000];
        Files.write(local.toPath(), bytes);
        PictureDescriptionItem item = new PictureDescriptionItem();
        item.setLocalFilePath(local.getPath());
        item.setFileName("up.jpg");
        CloudStoreRule.get(FilePathHashtableHandler.class).addPending(item, 1);
        List<Long> progress = Collections.synchronizedList(new ArrayList<>());
        CloudStoreRule.get(DirectUploadHelper.class).setProgressListener((it, sent, total) -> progress.add(sent));
        AtomicReference<int[]> finished = new AtomicReference<>();
        CloudStoreRule.get(UploadQueue.class).addOnQueueFinishedListener((uploaded, failed, stopped) -> finished.set(new int[]{uploaded, failed}));

        CloudStoreRule.get(UploadQueue.class).start(UploadQueue.MODE_MANUAL, 0);
        await(() -> finished.get() != null);
        assertEquals(1, finished.get()[0]);
        assertEquals(0, finished.get()[1]);
        assertTrue(progress.size() > 1);
        assertEquals(40000L, (long) progress.get(progress.size() - 1));
        assertEquals(0, CloudStoreRule.get(FilePathHashtableHandler.class).getPendingCount(1));
        DescriptionContainer<DescriptionItem> pictures = page("PICTURE", null, "name", 1, 10);
        assertEquals(List.of("up.jpg"), names(pictures));
        assertEquals(40000L, pictures.getResultList().get(0).getFileSize());
    }

    private Object run(FileAction action, Bundle args) throws InterruptedException {
        AtomicReference<Object> outcome = new AtomicReference<>();
        action.execute(args, new FileActionListener() {
            @Override
            public boolean onActionPerformed(FileAction fileAction, Object result) {
                outcome.set(result);
                return true;
            }

            @Override
            public boolean onActionError(FileAction fileAction) {
                outcome.set("error");
                return true;
            }

            @Override
            public boolean onActionDuplicate(FileAction fileAction) {
                outcome.set("duplicate");
                return true;
            }

            @Override
            public void onActionProgress(long processed, long total) {
            }
        });
        await(() -> outcome.get() != null);
        return outcome.get();
    }

    @Test
    public void deletesFavouritesAndAddsToAnAlbumAndAPlaylist() throws Exception {
        seed("/p1.jpg", "1");
        seed("/p2.jpg", "2");
        seed("/tune.mp3", "t");
        List<DescriptionItem> pictures = page("PICTURE", null, "name", 1, 10).getResultList();
        DescriptionItem song = page("SONG", null, "name", 1, 10).getResultList().get(0);

        DescriptionContainer<DescriptionItem> doomed = new DescriptionContainer<>();
        doomed.setResultList(new ArrayList<>(pictures.subList(0, 1)));
        Bundle args = new Bundle();
        args.putSerializable("description_container", doomed);
        assertTrue(run(CloudStoreRule.get(DeleteFileActionFactory.class).create(null), args) instanceof Bundle);
        assertEquals(List.of("p2.jpg"), names(page("PICTURE", null, "name", 1, 10)));

        assertTrue(run(CloudStoreRule.get(FavoriteFileActionFactory.class).create(null, List.of(pictures.get(1)), true), null) instanceof Bundle);
        assertTrue(page("PICTURE", null, "name", 1, 10).getResultList().get(0).isFavorite());

        assertTrue(run(new UpdatePlaylistsAlbumsAction(client, log, "Summer", false, List.of(pictures.get(1))), null)
                instanceof Bundle);
        assertTrue(run(new UpdatePlaylistsAlbumsAction(client, log, "Mix", true, List.of(song)), null)
                instanceof Bundle);
        assertEquals("p2.jpg", client.getJson("items", java.util.Map.of("view", "picturesOfAlbum", "collection",
                "Summer")).getJSONArray("items").getJSONObject(0).getString("name"));
        assertEquals("tune.mp3", client.getJson("items", java.util.Map.of("view", "songsOfPlaylist", "collection",
                "Mix")).getJSONArray("items").getJSONObject(0).getString("name"));
        assertEquals("error", run(new UpdatePlaylistsAlbumsAction(client, log, "Mix", true, List.of(pictures.get(1))),
                null));
    }

    @Test
    public void anExpiredTokenFailsWithTheLoginCodeAndWorksAfterANewLogin() throws Exception {
        seed("/x.jpg", "x");
        cloud.server.expireToken(CloudStoreRule.TOKEN);
        try {
            page("PICTURE", null, "name", 1, 10);
            fail("an expired token must fail");
        } catch (ModelException e) {
            assertEquals("err_cannot_login", e.getCode());
        }
        cloud.server.addUser(CloudStoreRule.USER, "t2");
        cloud.signIn("t2");
        assertEquals(List.of("x.jpg"), names(page("PICTURE", null, "name", 1, 10)));
    }
}
