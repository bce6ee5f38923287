package com.minonia.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DataStorageTest {

    private static final HandsetStorageDetectionReason RW = HandsetStorageDetectionReason.READ_WRITE_ACCESS;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void downloadRootIsOnTheStorageWithRoom() throws Exception {
        StorageFixture f = new StorageFixture(tmp.getRoot());
        DataStorage dataStorage = f.dataStorage(f.storage());
        ShadowStatFs.registerStats(f.card, 100, 10, 10);
        ShadowStatFs.registerStats(f.phone, 10000, 5000, 5000);

        assertTrue(dataStorage.chooseStorageWithAvailableSpace("test", RW, 1000000L));
        assertFalse(dataStorage.isExternalStorageLocked());
        assertEquals(f.phone.getAbsolutePath(), dataStorage.getDownloadRootFile("test"));
        assertFalse(dataStorage.chooseStorageWithAvailableSpace("test", RW, 100000000L));

        ShadowStatFs.registerStats(f.card, 10000, 5000, 5000);
        assertTrue(dataStorage.chooseStorageWithAvailableSpace("test", RW, 1000000L));
        assertTrue(dataStorage.isExternalStorageLocked());
        assertEquals(f.card.getAbsolutePath(), dataStorage.getDownloadRootFile("test"));
    }

    @Test
    public void cacheAndVaultMoveToTheCardWhenThePhoneTurnsReadOnly() throws Exception {
        StorageFixture f = new StorageFixture(tmp.getRoot());
        DataStorage dataStorage = f.dataStorage(f.storage());

        dataStorage.resetConfigAndCachePaths("test", false, "Download");
        assertEquals(f.appDir.getAbsolutePath() + "/Cache/.temp/", dataStorage.getCachePath());
        assertTrue(new File(dataStorage.getCachePath()).isDirectory());
        assertEquals(new File(f.context.getDir("config", Context.MODE_PRIVATE), "config.xml").getAbsolutePath(),
                dataStorage.getFileConfig());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        String cardVault = f.card.getAbsolutePath() + f.appDir.getAbsolutePath().substring(f.phone.getAbsolutePath().length()) + "/";
        assertEquals(cardVault, dataStorage.getPublicFilesRoot("test", "Download"));
        assertTrue(dataStorage.getPublicFilesOnExternalSdCard());
        assertEquals(cardVault + "Cache/.temp/", dataStorage.getCachePath());
    }

    @Test
    public void fileFallsBackToTheOtherStorageWhenItCannotBeCreated() throws Exception {
        StorageFixture f = new StorageFixture(tmp.getRoot());
        DataStorage dataStorage = f.dataStorage(f.storage());
        // a file where the phone's cache folder should be makes every file in it fail
        new File(f.appDir, "Cache").createNewFile();

        File file = dataStorage.generateFile("test", "a.bin", DataStorage.FolderType.ALL, false, "Download");

        String cardVault = f.card.getAbsolutePath() + f.appDir.getAbsolutePath().substring(f.phone.getAbsolutePath().length());
        assertEquals(new File(cardVault, "Cache/a.bin"), file);
        assertTrue(file.isFile());
        assertTrue(dataStorage.getPublicFilesOnExternalSdCard());
    }
}
