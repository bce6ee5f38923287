package com.minonia.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minonia.storage.configuration.ExcludePathsHelper;
import com.minonia.storage.configuration.PathsConfig;
import com.minonia.storage.factory.FileFactory;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandsetFileBrowserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static File file(File dir, String path) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Test
    public void findsDocumentsOnPhoneAndCardOutsideExcludedFolders() throws Exception {
        StorageFixture f = new StorageFixture(tmp.getRoot());
        Storage storage = f.storage();
        HandsetFileBrowser browser = new HandsetFileBrowser(f.log, storage, f.dataStorage(storage),
                new PathsConfig(f.context), new ExcludePathsHelper(), new FileFactory());
        File report = file(f.phone, "Documents/report.pdf");
        File notes = file(f.card, "notes.txt");
        File appNotes = file(f.phone, "Android/data/x/readme.txt");
        file(f.phone, "Documents/photo.jpg");
        file(f.phone, "LOST.DIR/lost.pdf");
        file(f.phone, ".hidden/secret.pdf");

        assertEquals(new HashSet<File>(Arrays.asList(report, notes)), new HashSet<File>(browser.findFiles(true, null)));
        assertEquals(new HashSet<File>(Arrays.asList(report, notes, appNotes)),
                new HashSet<File>(browser.findFiles(false, null)));
        assertTrue(browser.hasFiles(true, null));

        assertTrue(browser.findFiles(true, () -> true).isEmpty());
        assertFalse(browser.hasFiles(true, () -> true));
    }
}
