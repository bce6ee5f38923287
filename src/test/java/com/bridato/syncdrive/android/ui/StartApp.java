package com.bridato.syncdrive.android.ui;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.stubs.ConfigServer;
import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.bridato.syncdrive.android.model.nab.SyncManagerService;
import com.torsavio.android.sync.utils.ContentProviderUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
 * part only: starts the configuration stand-in and points the app's setting (debug.properties
 * sncconfig.url) at it, grants the manifest's permissions as an install would, lets Robolectric
 * create the manifest's Application, fires the launcher intent and follows each screen that the
 * app starts, printing the screen's texts and saving a screenshot under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private ConfigServer config;
    private Application app;

    @Before
    public void host() throws Exception {
        config = new ConfigServer(new File("stubs/config"));
        app = RuntimeEnvironment.getApplication();
        pointAt(app, config);
        serveBindings(app);
    }

    @After
    public void stop() {
        config.close();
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
        bind(app, new Intent(app, SyncManagerService.class));
        Intent sync = new Intent(app.getPackageName() + ".sync.rpc.ISyncManager");
        bind(app, sync, new Intent(sync).setPackage(app.getPackageName()));
    }

    private static void bind(Application app, Intent intent, Intent... sameService) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null) {
            return;
        }
        Class<? extends Service> type = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
        Service service = Robolectric.buildService(type, intent).create().get();
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), binder);
        for (Intent same : sameService) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(same, new ComponentName(app, type), binder);
        }
    }

    /** What a finished sign-up leaves: the provisioned state and the account of the app's type. */
    public static void provision(Application app) {
        ContentProviderUtils.createOrUpdateSetting(app.getContentResolver(), "app.state", 1);
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("provisioned", true).commit();
        shadowOf(AccountManager.get(app)).addAccount(
                new Account("5551234567", app.getString(R.string.account_type)));
    }

    @Test
    public void freshInstall() throws Exception {
        run("fresh");
    }

    @Test
    public void provisioned() throws Exception {
        provision(app);
        run("provisioned");
    }

    private void run(String name) throws Exception {
        System.out.println("== start (" + name + "), configuration stand-in at " + config.getBase());
        List<Activity> screens = follow(app, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 5);
        // -Dstart.menu=<entry>: then taps that entry of the last screen's side menu (e.g. Tools)
        String entry = System.getProperty("start.menu");
        if (entry != null && !entry.isEmpty()) {
            ListView menu = sideMenu(screens.get(screens.size() - 1).getWindow().getDecorView());
            Intent next = null;
            for (int i = 0; menu != null && i < menu.getAdapter().getCount(); i++) {
                View row = menu.getAdapter().getView(i, null, menu);
                List<String> texts = new ArrayList<>();
                collect(row, texts);
                if (texts.contains(entry)) {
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
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            screens.add(Robolectric.buildActivity(type, intent).setup().get());
            Intent shown = intent;
            intent = null;
            for (int t = 0; t < 50 && intent == null; t++) {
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

    private static void show(String name, Activity a) throws IOException {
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
