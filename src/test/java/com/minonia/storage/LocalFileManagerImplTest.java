package com.minonia.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.minonia.storage.content.LocalFileContentInfo;
import com.minonia.storage.exceptions.NoSpaceLeftException;
import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.storage.factory.RandomAccessFileFactory;
import com.minonia.storage.file.LocalFileStatus;
import com.minonia.storage.file.manager.LocalFileManagerImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalFileManagerImplTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static LocalFileManagerImpl manager(StorageFixture f) {
        Storage storage = f.storage();
        return new LocalFileManagerImpl(f.log, storage, f.dataStorage(storage), new FileOutputStreamFactory(),
                new RandomAccessFileFactory(), true);
    }

    private static LocalFileContentInfo content(byte[] data, int from, int to) {
        return new LocalFileContentInfo("song.mp3", data.length, true,
                new ByteArrayInputStream(Arrays.copyOfRange(data, from, to)), null);
    }

    @Test
    public void writesTheDownloadInChunksAndResumesAPartialOne() throws Exception {
        StorageFixture f = new StorageFixture(tmp.getRoot());
        LocalFileManagerImpl manager = manager(f);
        byte[] data = new byte[70000];
        new java.util.Random(4).nextBytes(data);
        List<Long> progress = new ArrayList<Long>();
        LocalFileStatus status = new LocalFileStatus();
        File[] files = new File[1];

        // the connection breaks after 40000 bytes
        String path = manager.saveFile2(true, status, content(data, 0, 40000), DataStorage.FolderType.OTHER,
                s -> progress.add(s.getBytesTransferred()), files, "Music");
        assertEquals(new File(f.card, "Music/song.mp3").getAbsolutePath(), path);
        assertEquals(40000, manager.getBytesWritten());
        assertEquals(Arrays.asList(0L, 32768L, 40000L, 40000L), progress);

        progress.clear();
        assertEquals(path, manager.saveFile2(true, status, content(data, 40000, 70000), DataStorage.FolderType.OTHER,
                s -> progress.add(s.getBytesTransferred()), files, "Music"));
        assertEquals(Arrays.asList(40000L, 70000L, 70000L), progress);
        assertEquals(0, manager.getBytesWritten());
        assertArrayEquals(data, Files.readAllBytes(files[0].toPath()));
    }

    @Test
    public void retriesADownloadThatCannotResumeFromTheStart() throws Exception {
        LocalFileManagerImpl manager = manager(new StorageFixture(tmp.getRoot()));
        byte[] data = new byte[70000];
        new java.util.Random(5).nextBytes(data);
        File[] files = new File[1];

        // the server cannot resume: the connection breaks after 40000 bytes, the retry sends it all again
        manager.saveFile2(true, new LocalFileStatus(), new LocalFileContentInfo("song.mp3", data.length, false,
                new ByteArrayInputStream(data, 0, 40000), null), DataStorage.FolderType.OTHER, s -> { }, files, "Music");
        manager.saveFile2(true, new LocalFileStatus(), new LocalFileContentInfo("song.mp3", data.length, false,
                new ByteArrayInputStream(data), null), DataStorage.FolderType.OTHER, s -> { }, files, "Music");
        assertArrayEquals(data, Files.readAllBytes(files[0].toPath()));
    }

    @Test
    public void failsWithNoSpaceLeftWhenNeitherStorageTakesTheFile() throws Exception {
        StorageFixture f = new StorageFixture(tmp.getRoot());
        new File(f.card, "Music").createNewFile();
        try {
            manager(f).saveFile2(true, new LocalFileStatus(), content(new byte[10], 0, 10), DataStorage.FolderType.OTHER,
                    s -> { }, new File[1], "Music");
            fail();
        } catch (NoSpaceLeftException expected) {
        }
    }
}
