package com.bridato.syncdrive.android.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.stubs.CloudStoreServer;
import com.bridato.stubs.ConfigServer;
import com.bridato.stubs.ShareServer;
import com.bridato.stubs.TvServer;
import com.bridato.syncdrive.android.model.nab.SyncServiceSeam;
import com.torsavio.android.sync.provider.ContactsCloud;
import com.torsavio.android.sync.glue.database.AndroidDatabaseFactory;
import com.torsavio.android.sync.service.SyncPlatformServiceTest;
import com.torsavio.stubs.SyncMLServer;
import com.torsavio.stubs.WsgServer;
import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.bridato.syncdrive.android.model.nab.SyncManagerService;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README, "Start"): {@code mvn -B -q test -Dtest=StartApp} (both starts) or
 * {@code -Dtest=StartApp#freshInstall} / {@code -Dtest=StartApp#provisioned}. It does the host's
 * part only: starts the stand-ins that the app talks to (configuration, WSG, SyncML, cloud store
 * with its share service, TV) with an account on them, points the app's setting (debug.properties
 * sncconfig.url) at the configuration, whose client config names the other services, and the sync
 * service's own settings (doApplySettings) at the WSG and SyncML stand-ins, grants the manifest's
 * permissions as an install would, lets Robolectric create the manifest's Application, fires the
 * launcher intent and follows each screen that the app starts, printing the screen's texts and
 * saving a screenshot under target/screens/. -Dstart.account=contacts makes a contacts-only account.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** The stand-in account: the number that the user types and its password. */
    public static final String NUMBER = "5551234567";
    public static final String PASSWORD = "secret";

    /** The stand-ins, for a test that starts the app as this start does (host(cloudAccount), stop()). */
    public ConfigServer config;
    public WsgServer wsg;
    public SyncMLServer syncml;
    public CloudStoreServer cloud;
    public TvServer tv;
    private Application app;

    @Before
    public void host() throws Exception {
        host(!"contacts".equals(System.getProperty("start.account")));
    }

    /** The stand-ins with the start's account: a cloud account, or a contacts-only one. */
    public void host(boolean cloudAccount) throws Exception {
        config = new ConfigServer(new File("stubs/config"));
        wsg = new WsgServer();
        syncml = new SyncMLServer();
        cloud = new CloudStoreServer(Files.createTempDirectory("cloud").toFile());
        ShareServer shares = new ShareServer();
        cloud.addContext("/cs", shares);
        tv = new TvServer();
        config.set("dv", cloud.getBase());
        config.set("cs", cloud.getBase() + "/cs");
        config.set("tv", tv.getBase());
        wsg.carrierConfig = config.getBase() + "/sncconfig";
        wsg.dvTokens = (lcid, token) -> {
            cloud.addUser(lcid, token);
            shares.addUser(lcid, token, null, NUMBER, "Ann Lee");
        };
        // the contacts server takes the NAB token that the WSG hands out as the user's password
        wsg.nabTokens = syncml::addAccount;
        WsgServer.Account account = wsg.addUser("1" + NUMBER, PASSWORD);
        account.cloud = cloudAccount;
        for (String[] name : new String[][] {{"Bob", "Hill"}, {"Carol", "Ng"}, {"Dan", "Ross"}}) {
            wsg.addContact("1" + NUMBER, "default", "<f1:firstname>" + name[0] + "</f1:firstname><f1:lastname>"
                    + name[1] + "</f1:lastname>");
        }
        if (account.cloud) {
            cloud.put("lc-1" + NUMBER, "default", "/Pictures/beach.jpg", new byte[] {(byte) 0xFF, (byte) 0xD8});
            cloud.put("lc-1" + NUMBER, "default", "/Documents/notes.txt", "notes".getBytes());
        }
        System.out.println("== stand-in account (" + (account.cloud ? "cloud" : "contacts only") + "): number "
                + NUMBER + ", password " + PASSWORD);
        app = RuntimeEnvironment.getApplication();
        // as Android's spinner: no call of its listener when the selected item is selected again
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        forwardCloudChanges(app);
        pointAt(app, config);
        serveBindings(app);
        applySettings(app, "1" + NUMBER, wsg, syncml);
    }

    @After
    public void stop() {
        // the screens' NAB calls (home's account summary) queued on the serial AsyncTask executor end
        // here against the stand-ins, not in a later test against its service
        java.util.concurrent.CountDownLatch drained = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        SyncServiceSeam.awaitTrue(() -> drained.getCount() == 0);
        System.clearProperty("robolectric.useRealSpinnerSelection");
        for (AutoCloseable server : new AutoCloseable[] {config, wsg, syncml, cloud, tv}) {
            try {
                server.close();
            } catch (Exception e) {
                // stopping
            }
        }
    }

    /** The host's part of the sync service's settings: its server addresses, through doApplySettings. */
    public static void applySettings(Application app, String account, WsgServer wsg, SyncMLServer syncml) throws Exception {
        Map<String, Object> settings = new HashMap<>();
        settings.put("accountName", account);
        settings.put("wsg_connection_url", wsg.getUrl());
        settings.put("sm_connection_url", syncml == null ? wsg.getUrl() : syncml.getUrl());
        // the operation needs an account; its dataclass settings, applied after the addresses, come
        // with the sign-up (before it the operation ends with code 1, the addresses stored)
        SyncPlatformServiceTest.run(SyncPlatformServiceTest.connect(app).doApplySettings(settings));
    }

    /**
     * Android's part of a change of the cloud contacts provider: it hands a change of the
     * authority on to the observers of its URIs (the lists' loaders), Robolectric only to the
     * authority's own.
     */
    public static void forwardCloudChanges(Application app) {
        app.getContentResolver().registerContentObserver(ContactsCloud.AUTHORITY_URI, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                for (Uri uri : new Uri[] {ContactsCloud.Contacts.CONTENT_URI, ContactsCloud.GroupsMembership.CONTENT_LOOKUP_URI}) {
                    app.getContentResolver().notifyChange(uri, null);
                }
            }
        });
    }

    /** Grants the app its manifest permissions and points its config setting at the stand-in. */
    public static void pointAt(Application app, ConfigServer config) throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        File props = DebugProperties.getFile(app);
        props.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(props)) {
            w.write("sncconfig.url=" + config.getBase() + "/sncconfig\n");
        }
    }

    /**
     * Android's part of the bindings that the app makes: the service that the intent resolves to
     * in the manifest is created and hands its binder to whoever binds the intent. The NAB facade
     * (SyncManagerService) and the sync service that it binds by action, when the manifest has one.
     */
    public static void serveBindings(Application app) throws Exception {
        // each test is a new process: the contacts databases of an earlier test's sync service go
        AndroidDatabaseFactory.androidDatabaseInstanceTable.clear();
        bind(app, new Intent(app, SyncManagerService.class));
        Intent sync = new Intent(app.getPackageName() + ".sync.rpc.ISyncManager");
        bind(app, sync, new Intent(sync).setPackage(app.getPackageName()));
    }

    /** The services that serveBindings runs, by class: a start of one goes to the same instance. */
    private static final Map<String, Service> SERVED = new HashMap<>();

    /**
     * Android's part of the starts of the services that serveBindings runs (e.g. the sync service's
     * events): each goes to the running instance; returns how many there were. Other starts stay.
     */
    public static int deliverStarts(Application app) {
        List<Intent> others = new ArrayList<>();
        int delivered = 0;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            Service service = info == null ? null : SERVED.get(info.serviceInfo.name);
            if (service != null) {
                service.onStartCommand(intent, 0, ++delivered);
            } else {
                others.add(intent);
            }
        }
        for (Intent other : others) {
            app.startService(other);
        }
        return delivered;
    }

    private static void bind(Application app, Intent intent, Intent... sameService) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null) {
            return;
        }
        Class<? extends Service> type = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
        Service service = Robolectric.buildService(type, intent).create().get();
        IBinder binder = service.onBind(intent);
        SERVED.put(type.getName(), service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), binder);
        for (Intent same : sameService) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(same, new ComponentName(app, type), binder);
        }
    }

    @Test
    public void freshInstall() throws Exception {
        run("fresh");
    }

    /** Signs up as a user (number, password, each step's button), then starts again: straight home. */
    @Test
    public void provisioned() throws Exception {
        List<Activity> signUp = signUp(app, NUMBER, PASSWORD);
        for (int i = 0; i < signUp.size(); i++) {
            show("signup-" + (i + 1), signUp.get(i));
        }
        run("provisioned");
    }

    /**
     * From the launcher through WifiLogin and each step of the sign-up, typing and tapping as a
     * user, until the splash has opened home; returns the screens in order. A screen that ends
     * hands its result to the one that started it, as Android does. The data classes step's list
     * has the given types (e.g. "photos.sync") ticked, the others not.
     */
    public static List<Activity> signUp(Application app, String number, String password, String... backUp) throws Exception {
        List<Activity> screens = new ArrayList<>();
        List<Activity> stack = new ArrayList<>();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (true) {
            if (next != null) {
                Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                screens.add(a);
                stack.add(a);
                if (!step(app, a, number, password, java.util.Arrays.asList(backUp))) {
                    return screens;
                }
            }
            next = null;
            Intent[] found = new Intent[1];
            awaitOrShow(stack.get(stack.size() - 1), () -> {
                Activity top = stack.get(stack.size() - 1);
                for (Intent i = shadowOf(app).getNextStartedActivity(); i != null && found[0] == null;
                        i = shadowOf(app).getNextStartedActivity()) {
                    if (!i.filterEquals(top.getIntent())) {
                        found[0] = i;
                    }
                }
                return found[0] != null || top.isFinishing();
            });
            next = found[0];
            if (next == null && stack.size() == 1) {
                return screens;
            } else if (next == null) {
                Activity done = stack.remove(stack.size() - 1);
                shadowOf(stack.get(stack.size() - 1)).receiveResult(done.getIntent(),
                        shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
        }
    }

    /** Waits for the condition; when it does not come, shows the screen where the user is left. */
    private static void awaitOrShow(Activity top, java.util.function.BooleanSupplier condition) throws IOException {
        try {
            SyncServiceSeam.awaitTrue(condition);
        } catch (AssertionError e) {
            show("stuck", top);
            throw e;
        }
    }

    /** As a user reads WifiLogin while the splash's configuration download ends (its app id). */
    public static void awaitAppId(Activity login) {
        SyncServiceSeam.awaitTrue(() -> ((com.bridato.syncdrive.android.model.configuration.ApiConfigManager)
                org.robolectric.util.ReflectionHelpers.getField(login, "mApiConfigManager")).getAppId() != null);
    }

    /** What the user does on a screen of the sign-up; false once home is reached. */
    private static boolean step(Application app, Activity a, String number, String password, List<String> backUp) {
        String name = a.getClass().getSimpleName();
        System.out.println("== sign-up screen " + name);
        if (name.equals("WifiLogin")) {
            awaitAppId(a);
            ((EditText) a.findViewById(R.id.phone_number)).setText(number);
            ((EditText) a.findViewById(R.id.password)).setText(password);
            a.findViewById(R.id.sign_in_button).performClick();
        } else if (name.equals("SignUpFlowStepDataClasses")) {
            SyncServiceSeam.awaitTrue(() -> a.findViewById(R.id.next_button) != null);
            ListView list = (ListView) a.findViewById(android.R.id.list);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (backUp.contains(((DataClass) list.getAdapter().getItem(i)).type) != ((DataClass) list.getAdapter().getItem(i)).selected) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                }
            }
            a.findViewById(R.id.next_button).performClick();
        } else if (name.equals("SignUpFlowProfileIntroduction")) {
            a.findViewById(R.id.iU).performClick();
        } else if (name.equals("SignUpFlowProfileInformation")) {
            ((EditText) a.findViewById(R.id.iR)).setText("Ann");
            ((EditText) a.findViewById(R.id.iW)).setText("Lee");
            a.findViewById(R.id.iS).performClick();
        } else if (name.equals("SignUpFlowProfileSetup")) {
            a.findViewById(R.id.iZ).performClick();
        } else if (name.equals("SignUpFlowEmail")) {
            ((EditText) a.findViewById(R.id.jw)).setText("ann@example.com");
            a.findViewById(R.id.ee).performClick();
        } else if (!name.contains("Splash") && !name.equals("AddAccountActivity")) {
            return false;
        }
        return true;
    }

    private void run(String name) throws Exception {
        System.out.println("== start (" + name + "), configuration stand-in at " + config.getBase());
        List<Activity> screens = follow(app, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 5);
        // -Dstart.menu=<entry>: then taps that entry of the last screen's side menu (e.g. Tools), if a user can
        String entry = System.getProperty("start.menu");
        if (entry != null && !entry.isEmpty()) {
            ListView menu = sideMenu(screens.get(screens.size() - 1).getWindow().getDecorView());
            Intent next = null;
            for (int i = 0; menu != null && i < menu.getAdapter().getCount(); i++) {
                View row = menu.getAdapter().getView(i, null, menu);
                List<String> texts = new ArrayList<>();
                collect(row, texts);
                if (texts.contains(entry) && menu.getAdapter().isEnabled(i)) {
                    menu.performItemClick(row, i, menu.getAdapter().getItemId(i));
                    shadowOf(Looper.getMainLooper()).idle();
                    next = shadowOf(app).getNextStartedActivity();
                }
            }
            System.out.println("== side menu entry " + entry + (next == null ? ": opens no screen" : ""));
            screens.addAll(follow(app, next, 3));
        }
        String[] configs = app.getDir("config", 0).list();
        System.out.println("== configuration files downloaded: " + (configs == null ? "[]" : java.util.Arrays.toString(configs)));
        for (int i = 0; i < screens.size(); i++) {
            show(name + "-" + (i + 1), screens.get(i));
        }
    }

    /**
     * Starts the intent's activity as Android would and then each activity that the app starts
     * next, up to max screens; returns the screens in order.
     */
    public static List<Activity> follow(Application app, Intent intent, int max) throws Exception {
        List<Activity> screens = new ArrayList<>();
        while (intent != null && screens.size() < max) {
            // an implicit intent goes to the activity that the manifest gives for it, as Android resolves it
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : java.util.Objects.requireNonNull(app.getPackageManager().resolveActivity(intent, 0), intent.toString()).activityInfo.name;
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            screens.add(Robolectric.buildActivity(type, intent).setup().get());
            Intent shown = intent;
            intent = null;
            for (int t = 0; t < 200 && intent == null; t++) {
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(app).getNextStartedActivity();
                // a screen started again (the splash opens home on create and on resume) is shown once
                while (intent != null && intent.filterEquals(shown)) {
                    intent = shadowOf(app).getNextStartedActivity();
                }
                if (intent == null) {
                    Thread.sleep(100);
                }
            }
        }
        return screens;
    }

    public static void show(String name, Activity a) throws IOException {
        System.out.println("== screen " + name + ": " + a.getClass().getSimpleName());
        shot(name + "-" + a.getClass().getSimpleName(), a.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == a) {
            System.out.println("== dialog on " + a.getClass().getSimpleName());
            shot(name + "-dialog", dialog.getWindow().getDecorView());
        }
    }

    private static void shot(String name, View root) throws IOException {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        for (String t : texts) {
            System.out.println("   " + t.replace('\n', ' '));
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File f = new File("target/screens/" + name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("   screenshot: " + f);
    }

    /** The side menu's list (SlidingMenuFragment) in a screen's views. */
    public static ListView sideMenu(View v) {
        if (v instanceof ListView && v.getId() == android.R.id.list) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = sideMenu(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), texts);
            }
        }
    }
}
