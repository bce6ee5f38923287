package com.galsavik.mhood.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.galsavik.mhood.services.companion.CompanionApp;
import com.galsavik.mhood.services.companion.InstallLocationServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JioServiceManagerTest {
    static final String[] KEYS = {"ACCOUNT_MANAGER", "AUTHENTICATION_MANAGER", "BACKEND_MANAGER", "AD_MANAGER",
            "ANALYTICS_MANAGER", "SOCIAL_MANAGER", "LOCALE_MANAGER", "NOTIFICATION_MANAGER", "PROFILE_MANAGER",
            "PUSH_MESSAGE_MANAGER"};

    private final Application app = RuntimeEnvironment.getApplication();
    private final int[] calls = new int[2];
    private final JioServiceManager$JioServiceInitCallback callback = new JioServiceManager$JioServiceInitCallback() {
        public void onInitialized() {
            calls[0]++;
        }

        public void onInitFailed() {
            calls[1]++;
        }
    };

    @After
    public void tearDown() {
        JioServiceManager.shutdown();
        System.clearProperty("mservices.location.url");
    }

    @Test
    public void initializeBindsEveryServiceAndCallsBackOnceAllAreBound() {
        CompanionApp.install(app);
        JioServiceManager.initialize(app, callback);
        assertEquals(0, calls[0]);

        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, calls[0]);
        assertEquals(0, calls[1]);
        for (String key : KEYS) {
            assertTrue(key, JioServiceManager.getService(key).isBound());
        }
        assertEquals(0, JioServiceManager.checkServicesInstalled(app));
    }

    @Test
    public void missingCompanionFailsAtOnceAndGivesTheInstallLink() throws Exception {
        InstallLocationServer server = new InstallLocationServer("market://details?id=" + CompanionApp.PACKAGE);
        System.setProperty("mservices.location.url", server.url());
        try {
            JioServiceManager.initialize(app, callback);
            assertEquals(1, calls[1]);
            assertEquals(0, calls[0]);

            int code = JioServiceManager.checkServicesInstalled(app);
            assertEquals(1, code);
            PendingIntent install = JioServiceManager.getInstallPendingIntent(app, code);
            Intent intent = shadowOf(install).getSavedIntent();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("market://details?id=" + CompanionApp.PACKAGE, intent.getDataString());
        } finally {
            server.stop();
        }
    }
}
