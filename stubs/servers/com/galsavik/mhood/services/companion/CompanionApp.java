// STAND-IN for the companion services app com.galsavik.mhood.services, a sign-in host (README: Stand-ins).
package com.galsavik.mhood.services.companion;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.widget.RemoteViews;

import com.galsavik.mhood.services.api.accounts.account.AccountInfo;
import com.galsavik.mhood.services.api.accounts.account.AccountInterface$Stub;
import com.galsavik.mhood.services.api.accounts.account.JioContactFieldParcelableWrapper;
import com.galsavik.mhood.services.api.accounts.authentication.AuthenticationInterface$Stub;
import com.galsavik.mhood.services.api.accounts.profile.ProfileInterface$Stub;
import com.galsavik.mhood.services.api.ads.AdInterface$Stub;
import com.galsavik.mhood.services.api.analytics.AnalyticsInterface$Stub;
import com.galsavik.mhood.services.api.analytics.AnalyticsSession;
import com.galsavik.mhood.services.api.analytics.commands.AnalyticsCommand;
import com.galsavik.mhood.services.api.backend.BackendInterface$Stub;
import com.galsavik.mhood.services.api.common.JioActivityResponse;
import com.galsavik.mhood.services.api.common.JioResponse;
import com.galsavik.mhood.services.api.common.JioSuccessResponse;
import com.galsavik.mhood.services.api.i18n.LocaleInfo;
import com.galsavik.mhood.services.api.i18n.LocaleInterface$Stub;
import com.galsavik.mhood.services.api.notifications.JioNotification;
import com.galsavik.mhood.services.api.notifications.JioNotificationMZone;
import com.galsavik.mhood.services.api.notifications.JioNotificationServiceCallback;
import com.galsavik.mhood.services.api.notifications.JioNotificationServiceCallback$Stub;
import com.galsavik.mhood.services.api.notifications.NotificationInterface$Stub;
import com.galsavik.mhood.services.api.push.MZoneMessage;
import com.galsavik.mhood.services.api.push.PushMessageInterface$Stub;
import com.galsavik.mhood.services.api.push.PushMessageServiceCallback;
import com.galsavik.mhood.services.api.push.PushMessageServiceCallback$Stub;
import com.galsavik.mhood.services.api.social.SocialInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * STAND-IN for the companion app com.galsavik.mhood.services, a sign-in host that this project does
 * not rebuild. install() registers the package and its services with Robolectric and binds each
 * service class to an in-process subclass of the SDK's own Stub. Every binder it hands out (the
 * services, and the callbacks it calls back) is reached through {@link OtherProcess}, so calls are
 * parcelled through the SDK's proxies and stubs as between two processes.
 *
 * It answers: an account and an SSO token for a signed-in user only (signed out by default: both
 * then answer with the login intent), a locale with font paths, an ad view, an analytics session,
 * and the notifications and push messages that a test sends. Profile, backend and social are bound
 * and give no data.
 */
public final class CompanionApp {
    public static final String PACKAGE = "com.galsavik.mhood.services";
    /** The action of the companion's login screen, handed on by the signed-out answers. */
    public static final String ACTION_LOGIN = PACKAGE + ".action.LOGIN";
    private static final String API = PACKAGE + ".api.";

    private final Application app;
    private String accountId;
    private String mobileNumber;
    private String email;
    private final Map<String, String> ssoTokens = new HashMap<String, String>();
    private String lbCookie;
    private Locale locale = Locale.US;
    private String[] fontPaths = new String[4];
    private AnalyticsSession session;
    private final List<AnalyticsSession> sessionsReceived = new ArrayList<AnalyticsSession>();
    private final Map<IBinder, JioNotificationServiceCallback> notificationCallbacks = new LinkedHashMap<IBinder, JioNotificationServiceCallback>();
    private final Map<IBinder, PushMessageServiceCallback> pushCallbacks = new LinkedHashMap<IBinder, PushMessageServiceCallback>();

    private CompanionApp(Application app) {
        this.app = app;
    }

    /** Installs the companion package and binds its services, as if the user had installed it. */
    public static CompanionApp install(Application app) {
        CompanionApp companion = new CompanionApp(app);
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = PACKAGE;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        companion.serve("accounts.account.AccountService", companion.new AccountService());
        companion.serve("accounts.authentication.AuthenticationService", companion.new AuthenticationService());
        companion.serve("accounts.profile.ProfileService", companion.new ProfileService());
        companion.serve("backend.BackendService", companion.new BackendService());
        companion.serve("ads.AdService", companion.new AdService());
        companion.serve("analytics.AnalyticsService", companion.new AnalyticsService());
        companion.serve("social.SocialService", companion.new SocialService());
        companion.serve("i18n.LocaleService", companion.new LocaleService());
        companion.serve("notifications.NotificationService", companion.new NotificationService());
        companion.serve("push.PushMessagingService", companion.new PushMessagingService());
        return companion;
    }

    private void serve(String serviceClass, Binder service) {
        ComponentName name = new ComponentName(PACKAGE, API + serviceClass);
        ServiceInfo info = new ServiceInfo();
        info.packageName = PACKAGE;
        info.name = name.getClassName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.exported = true;
        info.enabled = true;
        shadowOf(app.getPackageManager()).addOrUpdateService(info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, new OtherProcess(service));
    }

    // ---- what a user does in the companion ----

    /** Signs a user in; each service then gets its own SSO token on request. */
    public void signIn(String accountId, String mobileNumber, String email) {
        this.accountId = accountId;
        this.mobileNumber = mobileNumber;
        this.email = email;
        this.ssoTokens.clear();
        this.lbCookie = "lb-" + UUID.randomUUID();
    }

    public void signOut() {
        this.accountId = null;
        this.ssoTokens.clear();
        this.lbCookie = null;
    }

    /** The SSO token issued for a service, or null if none was asked for since signing in. */
    public String ssoTokenOf(String serviceId) {
        return ssoTokens.get(serviceId);
    }

    /**
     * Changes the companion's locale and fonts (default, monospace, sans serif, serif; null keeps
     * the platform one) and broadcasts the change as the companion does.
     */
    public void changeLocale(Locale locale, String... fontPaths) {
        this.locale = locale;
        this.fontPaths = Arrays.copyOf(fontPaths, 4);
        app.sendBroadcast(new Intent(PACKAGE + ".action.LOCALE_CHANGED"));
    }

    /** The analytics session that the app gets next: the given commands, in order. */
    public void startSession(final boolean active, final AnalyticsCommand... commands) {
        session = fromParcel(AnalyticsSession.CREATOR, new Writer() {
            public void write(Parcel p) {
                p.writeByte((byte) (active ? 1 : 0));
                p.writeList(Arrays.asList(commands));
            }
        });
    }

    public List<AnalyticsSession> sessionsReceived() {
        return sessionsReceived;
    }

    /** Sends a notification to every registered callback. */
    public void notify(int id, String title, String text) throws RemoteException {
        JioNotification notification = fromParcel(JioNotification.CREATOR, notificationWriter(id, title, text));
        for (JioNotificationServiceCallback callback : new ArrayList<JioNotificationServiceCallback>(notificationCallbacks.values())) {
            callback.onNotificationReceived(id, notification);
        }
    }

    /** Sends an mZone notification to every registered callback. */
    public void notifyMZone(final int id, final String zoneName, final String zoneUrl) throws RemoteException {
        final Writer base = notificationWriter(id, zoneName, null);
        JioNotificationMZone zone = fromParcel(JioNotificationMZone.CREATOR, new Writer() {
            public void write(Parcel p) {
                base.write(p);
                for (String s : new String[] {zoneName, null, zoneUrl, "active", null}) {
                    writeNullable(p, s);
                }
                p.writeLong(id);
                p.writeInt(1);
            }
        });
        for (JioNotificationServiceCallback callback : new ArrayList<JioNotificationServiceCallback>(notificationCallbacks.values())) {
            callback.onMZoneReceived(id, zone);
        }
    }

    /** Pushes a raw message to every registered push callback. */
    public void push(String raw) throws RemoteException {
        for (PushMessageServiceCallback callback : new ArrayList<PushMessageServiceCallback>(pushCallbacks.values())) {
            callback.onRawMessage(raw);
        }
    }

    /** Pushes an mZone message (title and body, sent now) to every registered push callback. */
    public void pushMZone(final String title, final String body) throws RemoteException {
        MZoneMessage message = fromParcel(MZoneMessage.CREATOR, new Writer() {
            public void write(Parcel p) {
                for (String s : new String[] {title, body, PACKAGE, null, null, null, null, null, "mzone", null, null}) {
                    p.writeString(s);
                }
                long now = System.currentTimeMillis();
                p.writeLong(now);
                p.writeLong(0);
                p.writeLong(now);
                for (int i = 0; i < 5; i++) {
                    p.writeInt(0);
                }
            }
        });
        for (PushMessageServiceCallback callback : new ArrayList<PushMessageServiceCallback>(pushCallbacks.values())) {
            callback.onMZoneMessage(message);
        }
    }

    // ---- the services ----

    private Intent loginIntent() {
        return new Intent(ACTION_LOGIN).setPackage(PACKAGE);
    }

    private JioResponse account() {
        if (accountId == null) {
            return new JioActivityResponse(loginIntent(), 1);
        }
        // AccountInfo's parcel: 20 strings (id 0, legacy id 15, legacy token 16), 3 string arrays,
        // 7 strings, each with a visibility flag, then 3 empty lists with a flag byte.
        AccountInfo info = fromParcel(AccountInfo.CREATOR, new Writer() {
            public void write(Parcel p) {
                for (int i = 0; i < 30; i++) {
                    String value = i == 0 ? accountId : i == 15 ? email : i == 16 ? mobileNumber : null;
                    if (i >= 20 && i < 23) {
                        p.writeStringArray(null);
                    } else {
                        p.writeString(value);
                    }
                    p.writeValue(Boolean.TRUE);
                }
                for (int i = 0; i < 3; i++) {
                    p.writeTypedList(null);
                    p.writeByte((byte) 1);
                }
            }
        });
        return result(info, 8);
    }

    private static JioResponse result(Parcelable value, int type) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_RESULT", value);
        return new JioSuccessResponse(bundle, type);
    }

    private final class AccountService extends AccountInterface$Stub {
        public IBinder asBinder() {
            return this;
        }

        public JioResponse fetchAccount(boolean localOnly) {
            return account();
        }

        public JioResponse fetchAccountAt(int id, boolean localOnly) {
            return account();
        }

        public JioResponse fetchAccountWithOptions(boolean localOnly, boolean verify) {
            return account();
        }

        public JioResponse saveAccount(AccountInfo accountInfo, boolean overwrite) {
            return new JioActivityResponse(loginIntent(), 2);
        }

        public JioResponse saveContactField(JioContactFieldParcelableWrapper wrapper, boolean overwrite) {
            return new JioActivityResponse(loginIntent(), 2);
        }
    }

    private final class AuthenticationService extends AuthenticationInterface$Stub {
        public JioResponse getSsoToken(String serviceId) {
            if (accountId == null) {
                return new JioActivityResponse(loginIntent(), 1);
            }
            String token = ssoTokens.get(serviceId);
            if (token == null) {
                token = UUID.randomUUID().toString();
                ssoTokens.put(serviceId, token);
            }
            Bundle bundle = new Bundle();
            bundle.putString("KEY_SSO_TOKEN", token);
            bundle.putString("KEY_LB_COOKIE", lbCookie);
            return new JioSuccessResponse(bundle, 0);
        }
    }

    private final class ProfileService extends ProfileInterface$Stub {
        public IBinder asBinder() {
            return this;
        }

        public JioResponse getProfile(boolean wallPaperOnly) {
            return null;
        }

        public JioResponse getSettings(boolean wallPaperOnly) {
            return null;
        }

        public JioResponse getPreferences(boolean wallPaperOnly) {
            return null;
        }
    }

    private final class BackendService extends BackendInterface$Stub {
        public IBinder asBinder() {
            return this;
        }

        public String getBackendName() {
            return PACKAGE;
        }

        public boolean grantPermission(String permissionName, String category) {
            return false;
        }

        public boolean hasFeature(String feature) {
            return false;
        }
    }

    private final class SocialService extends SocialInterface.Stub {
        public IBinder asBinder() {
            return this;
        }

        public boolean isSupported(int method) {
            return false;
        }

        public JioResponse sendRequest(Bundle bundle) {
            return null;
        }
    }

    private final class AdService extends AdInterface$Stub {
        public JioResponse getAdResponse() {
            RemoteViews ad = new RemoteViews(PACKAGE, android.R.layout.simple_list_item_1);
            ad.setTextViewText(android.R.id.text1, "Ad");
            return result(ad, 1);
        }
    }

    private final class AnalyticsService extends AnalyticsInterface$Stub {
        public IBinder asBinder() {
            return this;
        }

        public AnalyticsSession getSession(boolean active) {
            return session;
        }

        public void sendSession(AnalyticsSession received) {
            sessionsReceived.add(received);
        }
    }

    private final class LocaleService extends LocaleInterface$Stub {
        public IBinder asBinder() {
            return this;
        }

        public JioResponse setLocale(String tag, boolean isRtl) {
            locale = new Locale(tag);
            return new JioSuccessResponse();
        }

        public JioResponse getCurrentLocale() {
            return result(localeInfo(), 10);
        }

        public JioResponse getDefaultLocale() {
            return result(localeInfo(), 10);
        }
    }

    private LocaleInfo localeInfo() {
        return fromParcel(LocaleInfo.CREATOR, new Writer() {
            public void write(Parcel p) {
                p.writeString(locale.getLanguage());
                p.writeString(locale.getCountry());
                p.writeString(locale.getVariant());
                for (String path : fontPaths) {
                    p.writeString(path);
                }
            }
        });
    }

    private final class NotificationService extends NotificationInterface$Stub {
        public void registerCallback(JioNotificationServiceCallback callback) {
            notificationCallbacks.put(callback.asBinder(), JioNotificationServiceCallback$Stub.asInterface(new OtherProcess(callback.asBinder())));
        }

        public void unregisterCallback(JioNotificationServiceCallback callback) {
            notificationCallbacks.remove(callback.asBinder());
        }
    }

    private final class PushMessagingService extends PushMessageInterface$Stub {
        public IBinder asBinder() {
            return this;
        }

        public boolean isReady() {
            return true;
        }

        public boolean register(PushMessageServiceCallback callback, List<String> list) {
            pushCallbacks.put(callback.asBinder(), PushMessageServiceCallback$Stub.asInterface(new OtherProcess(callback.asBinder())));
            return true;
        }

        public boolean unregister(PushMessageServiceCallback callback) {
            return pushCallbacks.remove(callback.asBinder()) != null;
        }
    }

    // ---- parcels ----

    /**
     * A binder of the other process: it hides the local object, so the caller's asInterface makes
     * a proxy, and each call crosses as a parcel.
     */
    static final class OtherProcess extends Binder {
        private final IBinder target;

        OtherProcess(IBinder target) {
            this.target = target;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return target.transact(code, data, reply, flags);
        }
    }

    interface Writer {
        void write(Parcel p);
    }

    /** Builds a value from its parcel form, as the companion's side of the SDK would read it. */
    static <T> T fromParcel(Parcelable.Creator<T> creator, Writer writer) {
        Parcel p = Parcel.obtain();
        try {
            writer.write(p);
            p.setDataPosition(0);
            return creator.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }

    private static void writeNullable(Parcel p, String s) {
        p.writeInt(s == null ? 0 : 1);
        if (s != null) {
            p.writeString(s);
        }
    }

    /** JioNotification's parcel: id, type, time, title, text, no sub-text, icon, notification,
     * view, defaults, no LED timings, no actions and no content intent. */
    private static Writer notificationWriter(final int id, final String title, final String text) {
        return new Writer() {
            public void write(Parcel p) {
                p.writeLong(id);
                p.writeInt(0);
                p.writeLong(System.currentTimeMillis());
                writeNullable(p, title);
                writeNullable(p, text);
                writeNullable(p, null);
                for (int i = 0; i < 3; i++) {
                    p.writeInt(0);
                }
                p.writeInt(0);
                p.writeInt(-1);
                p.writeInt(-1);
                p.writeInt(-1);
                p.writeInt(0);
            }
        };
    }
}
