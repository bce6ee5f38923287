package com.minonia.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HandsetStorageHandlerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void detectsPhoneCardAndSecondaryStorage() throws Exception {
        StorageFixture f = new StorageFixture(tmp.getRoot());
        Storage storage = f.storage();

        assertTrue(storage.isStorageAvailable("test", HandsetStorageDetectionReason.READ_ONLY_ACCESS));
        assertEquals(f.phone.getAbsolutePath(), storage.getPhoneStoragePath("test", HandsetStorageDetectionReason.READ_ONLY_ACCESS));
        assertEquals(f.card.getAbsolutePath(), storage.getExternalStoragePath("test", HandsetStorageDetectionReason.READ_ONLY_ACCESS));
        assertEquals(f.usb.getAbsolutePath(), storage.getSecondaryStoragePath("test", HandsetStorageDetectionReason.READ_ONLY_ACCESS));
        assertEquals(f.appDir, storage.getPhonePublicFilesDir("test", HandsetStorageDetectionReason.READ_ONLY_ACCESS));

        ShadowEnvironment.setExternalStorageState(f.card, Environment.MEDIA_REMOVED);
        assertEquals(Environment.MEDIA_REMOVED, storage.getExternalStorageState("test", HandsetStorageDetectionReason.READ_ONLY_ACCESS));
        assertEquals(Environment.MEDIA_MOUNTED, storage.getPhoneStorageState("test", HandsetStorageDetectionReason.READ_ONLY_ACCESS));
    }

    @Test
    public void makersCardIsFoundForReadingButNotOfferedForWriting() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        StorageFixture f = new StorageFixture(tmp.getRoot());
        File extSdCard = new File(f.volumes, "extSdCard");
        extSdCard.mkdirs();
        ShadowEnvironment.setExternalStorageState(extSdCard, Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageRemovable(f.card, false);
        ShadowEnvironment.setExternalStorageRemovable(f.usb, false);
        HandsetStorageHandler handler = f.handler(true);

        HandsetStorageDetails read = new HandsetStorageDetails();
        handler.populateDetails("test", HandsetStorageDetectionReason.READ_ONLY_ACCESS, read);
        assertEquals(HandsetStorageDetails$HANDSET_TYPE.SAMSUNG, read.getHandsetType());
        assertEquals(extSdCard, read.getExternalFile());
        assertEquals(Environment.MEDIA_MOUNTED, read.getExternalStorageState());

        // Since API 19 a secondary card can only be written in the app's own folder there, which
        // the platform reports; the maker's mount point is not offered for writing.
        HandsetStorageDetails write = new HandsetStorageDetails();
        handler.populateDetails("test", HandsetStorageDetectionReason.READ_WRITE_ACCESS, write);
        assertEquals(HandsetStorageDetails$HANDSET_TYPE.OTHER, write.getHandsetType());
        assertEquals(f.phone, write.getPhoneFile());
        assertNull(write.getExternalFile());
    }
}
