package com.bridato.syncdrive.android;

import com.bridato.stubs.CloudStoreServer;
import com.bridato.syncdrive.android.model.atp.NabAtpHelper;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.ui.application.InjectedApplicationImpl;
import com.bridato.syncdrive.android.ui.application.SyncDriveModule;
import com.minonia.configs.Config;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import java.util.Map;

import dagger.ObjectGraph;

/**
 * Runs the cloud store stand-in in a temporary folder for a test and points the running app at it:
 * the client setting "dv.url" and user "u1" signed in with token "t1", as a login leaves them.
 * {@link #get} takes an object from the app's own object graph, as the screens get theirs.
 */
public class CloudStoreRule extends ExternalResource {

    public static final String USER = "u1";
    public static final String TOKEN = "t1";

    private final TemporaryFolder folder = new TemporaryFolder();
    public CloudStoreServer server;

    /**
     * The object of the running app's graph (a singleton is the app's own). The graph hands out only
     * what its module lists as entry points, so the type is listed first, as a test module would.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> type) {
        try {
            Field field = InjectedApplicationImpl.class.getDeclaredField("objectGraph");
            field.setAccessible(true);
            ObjectGraph graph = (ObjectGraph) field.get(RuntimeEnvironment.getApplication());
            Field types = graph.getClass().getDeclaredField("injectableTypes");
            types.setAccessible(true);
            ((Map<String, Class<?>>) types.get(graph)).put((type.isInterface() ? "" : "members/") + type.getName(),
                    SyncDriveModule.class);
            return graph.get(type);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    protected void before() throws Throwable {
        folder.create();
        server = new CloudStoreServer(folder.newFolder("store"));
        server.addUser(USER, TOKEN);
        Config config = new Config();
        config.parseClientConfig(new ByteArrayInputStream(("<config><setting name=\"dv.url\" value=\""
                + server.getBase() + "\"/></config>").getBytes(StandardCharsets.UTF_8)));
        get(ApiConfigUpdater.class).getSncConfiguration().applyConfig(config, "video/mp4");
        signIn(TOKEN);
    }

    /** The user's credentials as a login with this token leaves them. */
    public void signIn(String token) {
        get(NabAtpHelper.class).updateCredentials(USER, token, null);
    }

    @Override
    protected void after() {
        server.close();
        folder.delete();
    }
}
