package com.torsavio.android.sync.glue.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.framework.SystemBundle;
import com.torsavio.dsp.framework.impl.FrameworkTest;
import com.torsavio.syncml.sdk.settingsstorage.SettingsStorage;
import com.torsavio.syncml.sdk.settingsstorage.SettingsStorageException;
import com.torsavio.syncml.sdk.settingsstorage.StorableInt;
import com.torsavio.syncml.sdk.settingsstorage.StorableLong;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsStorageServiceTest {

    /** The storage as SyncManagerImpl registers it, in a freshly started framework. */
    private static SettingsStorage storage() throws Exception {
        SystemBundle[] system = new SystemBundle[1];
        BundleContext ctx = FrameworkTest.boot(system);
        ctx.registerService(SettingsStorage.class.getName(), SettingsStorageService.class.getName());
        system[0].start();
        return (SettingsStorage) ctx.getService(SettingsStorage.class.getName());
    }

    @Test
    public void typedValuesSurviveCloseAndOpen() throws Exception {
        SettingsStorage storage = storage();
        storage.open("anchors_contacts");
        storage.set("count", new StorableInt(-7));
        storage.set("crc", new StorableLong(0x0000000500001234L));
        storage.set("account", "a@example.com".getBytes("UTF-8"));
        storage.set("gone", new StorableInt(1));
        storage.delete("gone");
        storage.close();

        SettingsStorage again = storage();
        again.open("anchors_contacts");
        assertEquals(Integer.valueOf(-7), ((StorableInt) again.get("count", new StorableInt())).getValue());
        assertEquals(Long.valueOf(0x0000000500001234L), ((StorableLong) again.get("crc", new StorableLong())).getValue());
        assertArrayEquals("a@example.com".getBytes("UTF-8"), again.get("account"));
        assertNull(((StorableLong) again.get("gone", new StorableLong())).getValue());
        assertEquals(0, again.get("gone").length);
        assertEquals(3, Collections.list(again.names()).size());

        again.open("snapshot_contacts");
        assertEquals(0, Collections.list(again.names()).size());
    }

    @Test
    public void useBeforeOpenIsRefused() throws Exception {
        try {
            storage().set("count", new StorableInt(1));
            fail("a storage must be opened first");
        } catch (SettingsStorageException expected) {
        }
    }
}
