package com.bridato.syncdrive.android.ui.application;

import com.bridato.stubs.ShareServer;
import com.minonia.configs.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;

/**
 * The running app pointed at the share stand-in: its client config names the stand-in as cs.url,
 * and the user signed in is one of the stand-in's users (owner "u1" a@example.com, member "u2"
 * b@example.com, "u3" c@example.com).
 */
public final class ShareFixture {

    private ShareFixture() {
    }

    public static ShareServer start() throws Exception {
        ShareServer server = new ShareServer().start();
        server.addUser("u1", "token-1", "a@example.com", "5550001", "Ann");
        server.addUser("u2", "token-2", "b@example.com", "5550002", "Bob");
        server.addUser("u3", "token-3", "c@example.com", "5550003", "Cid");
        Config config = new Config();
        config.parseClientConfig(new ByteArrayInputStream(("<config><setting name=\"cs.url\" value=\""
                + server.getServiceUrl() + "\"/></config>").getBytes(StandardCharsets.UTF_8)));
        app().mApiConfigUpdater.getSncConfiguration().applyConfig(config, "video/mp4");
        signIn("u1");
        return server;
    }

    /** The app's session becomes that of the stand-in's user uN (token "token-N"). */
    public static void signIn(String uid) {
        app().mAuthenticationStorage.setDvUserUid(uid);
        app().mAuthenticationStorage.setAccessToken("token-" + uid.substring(1));
    }

    private static SyncDrive app() {
        return (SyncDrive) RuntimeEnvironment.getApplication();
    }
}
