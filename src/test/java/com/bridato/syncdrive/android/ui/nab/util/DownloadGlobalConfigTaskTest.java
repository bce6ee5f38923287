package com.bridato.syncdrive.android.ui.nab.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bridato.stubs.ConfigServer;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.model.configuration.Client;
import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;
import com.bridato.syncdrive.android.model.transport.http.HttpRequest;
import com.bridato.syncdrive.android.model.transport.http.HttpRequestDataFactory;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.minonia.configs.Config;
import com.minonia.storage.DataStorage;
import com.minonia.storage.HandsetStorageHandler;
import com.minonia.storage.Storage;
import com.minonia.storage.factory.CustomFileInputStreamFactory;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.storage.factory.StatFsFactory;
import com.minonia.storage.util.Environment;
import com.minonia.util.Log;
import com.minonia.util.LogImpl;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The splash's global config download against the configuration stand-in: it chooses the carrier
 * of the carrier file, and a server error or a broken carrier file reports failure to the splash.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadGlobalConfigTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ConfigServer server;
    private final List<Integer> messages = new ArrayList<>();

    @After
    public void stop() {
        server.close();
    }

    /**
     * Wires the download as SyncDriveModule does and runs it with the config url set to a server of
     * this folder that answers failStatus, or the files when it is 0.
     */
    private ApiConfigManager download(File configFolder, int failStatus) throws Exception {
        messages.clear();
        if (server != null) {
            server.close();
        }
        server = new ConfigServer(configFolder);
        server.failWith(failStatus);
        Application app = RuntimeEnvironment.getApplication();
        File props = DebugProperties.getFile(app);
        props.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(props)) {
            w.write("sncconfig.url=" + server.getBase() + "/sncconfig\n");
        }
        Log log = new LogImpl();
        FileFactory files = new FileFactory();
        DataStorage dataStorage = new DataStorage(log, app,
                new Storage(log, new HandsetStorageHandler(log, app, true, files, new Environment())),
                new StatFsFactory(), files, new FileOutputStreamFactory(), new CustomFileInputStreamFactory(),
                "clientconfig.xml", "carriers.xml", "sncconfig");
        dataStorage.initConfigPaths(app);
        PreferencesEndPoint preferences = new PreferencesEndPoint(app);
        ApiConfigUpdater updater = new ApiConfigUpdater(log, app, Config::new, new Converter(), new HttpRequest(),
                new HttpRequestDataFactory(new Client()), dataStorage, files, new CustomFileInputStreamFactory(),
                new PreferenceManager(preferences), preferences, new DebugProperties(app));
        ApiConfigManager manager = new ApiConfigManager(app, log, updater, preferences);
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        new DownloadGlobalConfigTaskFactory(log, updater, manager).newDownloadGlobalConfigTask(handler)
                .executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    @Test
    public void downloadChoosesTheCarrierOfTheCarrierFile() throws Exception {
        ApiConfigManager manager = download(new File("stubs/config"), 0);
        assertEquals(List.of(DownloadGlobalConfigTask.MESSAGE_DOWNLOAD_SUCCESS), messages);
        assertEquals("local", manager.getOpco());
        assertEquals("Local carrier", manager.getCarrierDetails("local").getDisplayName());
        assertTrue(manager.getCarrierDetails("local").getTermsUrl().startsWith(server.getBase()));
    }

    @Test
    public void serverErrorAndBrokenCarrierFileReportFailure() throws Exception {
        ApiConfigManager manager = download(new File("stubs/config"), 500);
        assertEquals(List.of(DownloadGlobalConfigTask.MESSAGE_DOWNLOAD_FAILURE), messages);
        assertNull(manager.getCarriers());

        File broken = tmp.newFolder("config");
        new File(broken, "sncconfig").mkdirs();
        Files.copy(new File("stubs/config/sncconfig/default").toPath(), new File(broken, "sncconfig/default").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        Files.write(new File(broken, "carriers.xml").toPath(), "<carriers><carrier id=\"2\"".getBytes());
        manager = download(broken, 0);
        assertEquals(List.of(DownloadGlobalConfigTask.MESSAGE_DOWNLOAD_FAILURE), messages);
        assertNull(manager.getCarriers());
    }
}
