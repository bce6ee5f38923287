package com.minonia.storage;

import android.content.Context;
import android.os.Environment;

import com.minonia.storage.factory.CustomFileInputStreamFactory;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.storage.factory.StatFsFactory;
import com.minonia.util.Log;
import com.minonia.util.LogImpl;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A handset under Robolectric's Environment shadows: the phone storage "emulated" and two mounted
 * removable volumes, the card "sdcard1" and "usb", all under one storage folder.
 */
final class StorageFixture {

    final Log log = new LogImpl();
    final Context context = RuntimeEnvironment.getApplication();
    final File volumes;
    final File phone;
    final File card;
    final File usb;
    final File appDir;

    StorageFixture(File root) {
        log.setEnabled(true);
        volumes = new File(root, "storage");
        phone = new File(volumes, "emulated");
        card = new File(volumes, "sdcard1");
        usb = new File(volumes, "usb");
        ShadowEnvironment.setStorageDirectory(volumes.toPath());
        ShadowEnvironment.setExternalStorageDirectory(phone.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(phone.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (File volume : new File[] {phone, card, usb}) {
            volume.mkdirs();
        }
        addRemovable(card);
        addRemovable(usb);
        appDir = context.getExternalFilesDir(null);
    }

    static void addRemovable(File volume) {
        volume.mkdirs();
        ShadowEnvironment.setExternalStorageRemovable(volume, true);
        ShadowEnvironment.setExternalStorageState(volume, Environment.MEDIA_MOUNTED);
    }

    HandsetStorageHandler handler(boolean readOnlySecondary) {
        return new HandsetStorageHandler(log, context, readOnlySecondary, new FileFactory(),
                new com.minonia.storage.util.Environment());
    }

    Storage storage() {
        return new Storage(log, handler(false));
    }

    DataStorage dataStorage(Storage storage) {
        return new DataStorage(log, context, storage, new StatFsFactory(), new FileFactory(), new FileOutputStreamFactory(),
                new CustomFileInputStreamFactory(), "config.xml", "snc.xml", "shared.xml");
    }
}
