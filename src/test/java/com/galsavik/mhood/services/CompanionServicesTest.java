package com.galsavik.mhood.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.widget.RemoteViews;

import com.galsavik.mhood.services.api.accounts.account.AccountInfo;
import com.galsavik.mhood.services.api.accounts.account.AccountManager;
import com.galsavik.mhood.services.api.accounts.authentication.AuthenticationManager;
import com.galsavik.mhood.services.api.ads.AdManager;
import com.galsavik.mhood.services.api.analytics.AnalyticsInterface;
import com.galsavik.mhood.services.api.analytics.AnalyticsSession;
import com.galsavik.mhood.services.api.analytics.commands.EndSessionCommand;
import com.galsavik.mhood.services.api.analytics.commands.StartSessionCommand;
import com.galsavik.mhood.services.api.common.JioResponseHandler;
import com.galsavik.mhood.services.api.i18n.LocaleManager;
import com.galsavik.mhood.services.api.i18n.LocaleManager$JioTypefaces;
import com.galsavik.mhood.services.api.notifications.JioNotificationListenerInterface;
import com.galsavik.mhood.services.api.notifications.JioNotificationManager;
import com.galsavik.mhood.services.api.push.PushMessageListenerInterface;
import com.galsavik.mhood.services.api.push.PushMessagingManager;
import com.galsavik.mhood.services.companion.CompanionApp;
import com.galsavik.mhood.services.widgets.JioTextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

// Legacy graphics: Typeface.createFromFile keeps the companion's font path without reading a file.
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@RunWith(RobolectricTestRunner.class)
public class CompanionServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CompanionApp companion;

    @Before
    public void setUp() {
        companion = CompanionApp.install(app);
    }

    @After
    public void tearDown() {
        JioServiceManager.shutdown();
        PushMessagingManager.setListener(null);
    }

    private void initialize() {
        JioServiceManager.initialize(app, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static class Answer implements JioResponseHandler {
        Object result;
        Intent intent;

        public void handleActivity(Intent intent, int requestCode) {
            this.intent = intent;
        }

        public <T> void handleResult(T result) {
            this.result = result;
        }
    }

    @Test
    public void ssoTokenAndAccountOnlyForASignedInUser() throws Exception {
        initialize();
        AuthenticationManager authentication = (AuthenticationManager) JioServiceManager.getService("AUTHENTICATION_MANAGER");
        AccountManager accounts = (AccountManager) JioServiceManager.getService("ACCOUNT_MANAGER");

        Answer signedOut = new Answer();
        authentication.getSsoToken("r4g", signedOut);
        assertEquals(CompanionApp.ACTION_LOGIN, signedOut.intent.getAction());
        assertNull(signedOut.result);

        companion.signIn("9000000000", "+919000000000", "user@example.com");
        Answer token = new Answer();
        authentication.getSsoToken("r4g", token);
        Bundle bundle = (Bundle) token.result;
        assertEquals(companion.ssoTokenOf("r4g"), bundle.getString("KEY_SSO_TOKEN"));
        assertNotNull(bundle.getString("KEY_LB_COOKIE"));

        Answer account = new Answer();
        accounts.getAccount(account);
        AccountInfo info = (AccountInfo) account.result;
        assertEquals("9000000000", info.getAccountId());
        assertEquals("+919000000000", info.getLegacyToken());
        assertEquals("user@example.com", info.getLegacyId());
    }

    @Test
    public void localeAndTypefacesComeFromTheCompanionAndAChangeIsBroadcast() {
        String font = "/system/fonts/NotoSansDevanagari-Regular.ttf";
        companion.changeLocale(new Locale("hi", "IN"), font, null, null, font);
        initialize();

        Typeface loaded = LocaleManager$JioTypefaces.defaultTypeface;
        assertNotSame(Typeface.DEFAULT, loaded);
        assertNotSame(Typeface.SERIF, LocaleManager$JioTypefaces.serifTypeface);
        assertSame(Typeface.MONOSPACE, LocaleManager$JioTypefaces.monospaceTypeface);
        assertEquals(new Locale("hi", "IN"), app.getResources().getConfiguration().getLocales().get(0));
        assertSame(loaded, new JioTextView(app, Robolectric.buildAttributeSet().build()).getTypeface());

        final List<Intent> broadcasts = new ArrayList<Intent>();
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(LocaleManager.getLocaleChangedAction(app)));
        companion.changeLocale(new Locale("ta", "IN"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, broadcasts.size());
        assertNotNull(broadcasts.get(0).getParcelableExtra("EXTRA_LOCALE_INFO"));
        assertEquals(new Locale("ta", "IN"), app.getResources().getConfiguration().getLocales().get(0));
        assertSame(Typeface.DEFAULT, LocaleManager$JioTypefaces.defaultTypeface);
    }

    @Test
    public void notificationsAndPushMessagesReachTheListeners() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        initialize();
        final StringBuilder events = new StringBuilder();
        ((JioNotificationManager) JioServiceManager.getService("NOTIFICATION_MANAGER")).addListener(new JioNotificationListenerInterface() {
            public void onClicked() {
                events.append("clicked ");
            }

            public void onActionClicked() {
                events.append("action ");
            }

            public void onDismissed() {
                events.append("dismissed ");
            }

            public void onShown() {
                events.append("shown ");
            }
        });
        PushMessagingManager.setListener(new PushMessageListenerInterface() {
            public void onRawMessage() {
                events.append("raw ");
            }

            public void onMZoneMessage() {
                events.append("mzone ");
            }

            public void onPanelConfigMessage() {
                events.append("panelconfig ");
            }

            public void onPanelMessage() {
                events.append("panel ");
            }
        });

        companion.notify(7, "Backup done", "12 photos saved");
        companion.notifyMZone(8, "Offers", "http://127.0.0.1/offers");
        shadowOf(Looper.getMainLooper()).idle();
        companion.push("sync now");
        companion.pushMZone("Offer", "Two months free");
        // Push messages reach the listener on the looper of the thread that first loaded
        // PushMessagingManager: in a suite that may be a worker thread of an earlier test.
        Field handler = PushMessagingManager.class.getDeclaredField("handler");
        handler.setAccessible(true);
        shadowOf(((Handler) handler.get(null)).getLooper()).idle();

        assertEquals("shown dismissed raw mzone ", events.toString());
    }

    @Test
    public void analyticsSessionsAndAdViewsTravelThroughTheirManagers() throws Exception {
        companion.startSession(true, new StartSessionCommand(true), new EndSessionCommand(false));
        initialize();

        AnalyticsInterface analytics = (AnalyticsInterface) JioServiceManager.getService("ANALYTICS_MANAGER").serviceInterface;
        analytics.sendSession(analytics.getSession(true));
        Parcel expected = Parcel.obtain();
        expected.writeByte((byte) 1);
        expected.writeList(Arrays.asList(new StartSessionCommand(true), new EndSessionCommand(false)));
        Parcel received = Parcel.obtain();
        companion.sessionsReceived().get(0).writeToParcel(received, 0);
        assertArrayEquals(expected.marshall(), received.marshall());

        RemoteViews ad = ((AdManager) JioServiceManager.getService("AD_MANAGER")).getAdView();
        assertEquals(CompanionApp.PACKAGE, ad.getPackage());
        assertEquals(android.R.layout.simple_list_item_1, ad.getLayoutId());
    }
}
