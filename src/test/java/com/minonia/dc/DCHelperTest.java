package com.minonia.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.minonia.p2p.containers.datacollector.Content;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.p2p.containers.datacollector.MergedCollection;
import com.minonia.util.LogImpl;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDCHelper.class, instrumentedPackages = "com.minonia.dc")
public class DCHelperTest {

    private static DataCollection side(String model) {
        DataCollection collection = new DataCollection();
        collection.setTransferId("t1");
        collection.setSourceId("phone-a");
        collection.getDevice().setPlatform("android");
        collection.getDevice().setModel(model);
        return collection;
    }

    @Test
    public void uploadsTheMergedCollectionOfBothPhones() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowDCHelper.reset();
        DataCollection source = side("A");
        source.getContents().getContentList().add(new Content("photos.sync", 3, 0, 300L, 0L, 3, 3));
        DataCollection target = side("B");
        MergedCollection merged = new MergedCollection(source, target);
        merged.merge();

        new DCHelper(context, new LogImpl(), "MCT", merged, "user", "pass", "key").upload();

        assertEquals("MCT", ShadowDCHelper.getClientId());
        assertEquals(context.getFilesDir().getPath() + "/", ShadowDCHelper.getFilesPath());
        assertEquals(60, ShadowDCHelper.getDelaySeconds());
        assertEquals("transfer_id:text,role:text,platform:text,os_version:text,manufacturer:text,model:text",
                ShadowDCHelper.getSchema("MCTDevice"));
        assertEquals("t1\tsource\tandroid\t\t\tA\nt1\ttarget\tandroid\t\t\tB\n", ShadowDCHelper.getData("MCTDevice"));
        // Only the target sends the collection's own row.
        assertEquals("t1\ttarget\tphone-a\t\n", ShadowDCHelper.getData("MCTDataCollection"));
        String contents = ShadowDCHelper.getData("MCTContent");
        assertTrue(contents, contents.startsWith("t1\tsource\tphotos.sync\t3\t3\t") && contents.contains("t1\ttarget\tphotos.sync\t3\t"));
        // Without errors or feedback those tables are not sent.
        assertNull(ShadowDCHelper.getData("MCTErrors"));
        assertNull(ShadowDCHelper.getData("MCTUserFeedback"));
        assertTrue(new File(context.getFilesDir(), "MergedDataCollectionProgress.dat").isFile());
    }
}
