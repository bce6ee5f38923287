package com.minonia.mct.sdk.content.extraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.minonia.mct.sdk.content.extraction.media.MctMediaCollection;
import com.minonia.mct.sdk.content.extraction.messages.MctMessagesUtil;
import com.minonia.mct.sdk.content.extraction.messages.Result;
import com.minonia.mct.sdk.content.extraction.messages.call.CallClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.mms.MmsClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.sms.SmsClientMessageStore;
import com.minonia.p2p.containers.ExtractionProgress;
import com.minonia.p2p.containers.FilesTally;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.storage.DataStorage;
import com.minonia.storage.HandsetFileBrowser;
import com.minonia.storage.HandsetStorageHandler;
import com.minonia.storage.Storage;
import com.minonia.storage.configuration.ExcludePathsHelper;
import com.minonia.storage.configuration.PathsConfig;
import com.minonia.storage.factory.CustomFileInputStreamFactory;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.storage.factory.StatFsFactory;
import com.minonia.util.Log;
import com.minonia.util.LogImpl;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentExtractorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static File file(File dir, String path) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        FileUtils.writeStringToFile(file, path);
        return file;
    }

    @Test
    public void collectsMediaDocumentsAndMessagesWithProgress() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Log log = new LogImpl();
        File phone = tmp.newFolder("storage", "emulated");
        ShadowEnvironment.setStorageDirectory(phone.getParentFile().toPath());
        ShadowEnvironment.setExternalStorageDirectory(phone.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(phone.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File card = tmp.newFolder("storage", "sdcard1");
        ShadowEnvironment.setExternalStorageRemovable(card, true);
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        TestPhoneProvider.install();
        TestPhoneProvider.seedMessages(context.getContentResolver());
        File photo = file(phone, "DCIM/a.jpg");
        File movie = file(phone, "Movies/b.mp4");
        File song = file(phone, "Music/d.mp3");
        File report = file(phone, "Documents/report.pdf");
        TestPhoneProvider.insert(context.getContentResolver(), "content://media/external/images/media", "_data", photo);
        TestPhoneProvider.insert(context.getContentResolver(), "content://media/external/video/media", "_data", movie);
        TestPhoneProvider.insert(context.getContentResolver(), "content://media/external/video/media", "_data", file(phone, "Movies/c.AVI"));
        TestPhoneProvider.insert(context.getContentResolver(), "content://media/external/audio/media", "_data", song);
        TestPhoneProvider.insert(context.getContentResolver(), "content://media/external/audio/media", "_data", new File(phone, "Music/gone.mp3"));

        Storage storage = new Storage(log, new HandsetStorageHandler(log, context, false, new FileFactory(),
                new com.minonia.storage.util.Environment()));
        DataStorage dataStorage = new DataStorage(log, context, storage, new StatFsFactory(), new FileFactory(),
                new FileOutputStreamFactory(), new CustomFileInputStreamFactory(), "config.xml", "snc.xml", "shared.xml");
        MctMediaCollection media = new MctMediaCollection(log, new HandsetFileBrowser(log, storage, dataStorage,
                new PathsConfig(context), new ExcludePathsHelper(), new FileFactory()));
        MmsClientMessageStore mms = new MmsClientMessageStore(context, log);
        mms.setCacheDir(context.getCacheDir().getAbsolutePath());
        MctMessagesUtil messages = new MctMessagesUtil(log, new CallClientMessageStore(context, log),
                new SmsClientMessageStore(context, log), mms);
        FilesTally tally = new FilesTally();
        Result result = new Result(context);

        new ContentExtractor(context, media, messages, tally, result, log).extract("p2p.PROGRESS", "progress", 0L,
                "avi,wav", "messages.sync", "calllogs.sync", "photos.sync", "videos.sync", "music.sync", "document.sync");

        ItemCollection items = media.getItems();
        assertEquals(photo.getAbsolutePath(), items.getItems("photos.sync").get(0).getPath());
        assertEquals(1, items.getItems("videos.sync").size());
        assertEquals(movie.getAbsolutePath(), items.getItems("videos.sync").get(0).getPath());
        assertEquals(song.getAbsolutePath(), items.getItems("music.sync").get(0).getPath());
        assertEquals(report.getAbsolutePath(), items.getItems("document.sync").get(0).getPath());
        List<String> counts = new ArrayList<String>();
        for (ItemCategory category : items.getCategories()) {
            counts.add(category.getName() + "=" + category.getTotalFiles());
        }
        assertTrue(counts.toString(), counts.contains("messages.sync=3") && counts.contains("calllogs.sync=1"));
        // Five readable files, the .AVI one left out by the blacklist.
        assertEquals(4, tally.getCount());

        JSONArray sms = new JSONObject(FileUtils.readFileToString(result.getFileForType("sms"))).getJSONArray("messages");
        assertEquals(2, sms.length());
        assertEquals("hi back", sms.getJSONObject(1).getString("body"));
        JSONObject call = new JSONObject(FileUtils.readFileToString(result.getFileForType("call"))).getJSONArray("messages").getJSONObject(0);
        assertEquals("+300", call.getString("address"));
        JSONObject mmsJson = new JSONObject(FileUtils.readFileToString(result.getFileForType("mms"))).getJSONArray("messages").getJSONObject(0);
        assertEquals("look", mmsJson.getString("body"));
        assertEquals("+400", mmsJson.getString("address"));
        String attachment = new File(mmsJson.getJSONArray("attachments").getJSONObject(0).getString("url")).getName();
        ZipInputStream zip = new ZipInputStream(new FileInputStream(result.getMediaDir()));
        assertEquals(attachment, zip.getNextEntry().getName());
        zip.close();

        List<ExtractionProgress> progress = new ArrayList<ExtractionProgress>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("p2p.PROGRESS".equals(intent.getAction())) {
                progress.add((ExtractionProgress) intent.getSerializableExtra("progress"));
            }
        }
        List<String> keys = new ArrayList<String>();
        for (ExtractionProgress p : progress.subList(0, progress.size() - 1)) {
            keys.add(p.getKey() + " " + p.getCurrent() + "/" + p.getCount());
        }
        assertTrue(keys.toString(), keys.containsAll(java.util.Arrays.asList("photos.sync 1/1", "videos.sync 1/2",
                "music.sync 1/2", "document.sync 1/1", "sms 2/2", "mms 1/1", "call 1/1")));
        assertTrue(progress.get(progress.size() - 1).isComplete());
    }
}
