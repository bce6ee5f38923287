package com.bridato.syncdrive.android.ui.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.StartApp;
import com.bridato.syncdrive.android.ui.gui.activities.ContactsViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.RestoreActivity;
import com.bridato.syncdrive.android.ui.gui.activities.StandAloneMainMenuActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ToolsActivity;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.bridato.syncdrive.android.ui.nab.NabSplashLogoActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ModeSelectionActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home screen of a provisioned phone, reached from the launcher: its side menu and the logout. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StartApp start = new StartApp();

    /** The start's stand-ins with a contacts-only account, which the user signs up to. */
    @Before
    public void host() throws Exception {
        start.host(false);
        start.wsg.account("1" + StartApp.NUMBER).created = true;
        StartApp.signUp(app, StartApp.NUMBER, StartApp.PASSWORD);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens of the sign-up
        }
    }

    @After
    public void stop() throws Exception {
        start.stop();
    }

    private StandAloneMainMenuActivity home() {
        Robolectric.buildActivity(NabSplashLogoActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(StandAloneMainMenuActivity.class.getName(), home.getComponent().getClassName());
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the splash opens home on create and again on resume
        }
        return Robolectric.buildActivity(StandAloneMainMenuActivity.class, home).setup().get();
    }

    private static void click(ListView menu, long id) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItemId(i) == id) {
                assertTrue(menu.getAdapter().isEnabled(i));
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, id);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + id);
    }

    @Test
    public void eachSideMenuEntryOpensItsScreen() {
        Map<Integer, Class<?>> screens = new HashMap<>();
        screens.put(R.string.iv, StandAloneMainMenuActivity.class);
        screens.put(R.string.it, ContactsViewPager.class);
        screens.put(R.string.iB, ToolsActivity.class);
        screens.put(R.string.iz, NabSettingsActivity.class);
        ListView menu = StartApp.sideMenu(home().getWindow().getDecorView());
        assertEquals(screens.size() + 1, menu.getAdapter().getCount());
        for (Map.Entry<Integer, Class<?>> e : screens.entrySet()) {
            click(menu, e.getKey());
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(e.getValue().getName(), next.getComponent().getClassName());
            if (e.getValue() == ToolsActivity.class) {
                Activity tools = Robolectric.buildActivity(ToolsActivity.class, next).setup().get();
                assertFalse(tools.isFinishing());
                ListView list = (ListView) tools.findViewById(R.id.tools_list);
                // restore and transfer, each to its screen
                list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
                assertEquals(RestoreActivity.class.getName(),
                        shadowOf(app).getNextStartedActivity().getComponent().getClassName());
                list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
                assertEquals(ModeSelectionActivity.class.getName(),
                        shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    @Test
    public void logoutAsksClearsTheAccountAndReturnsToTheSplash() throws Exception {
        ListView menu = StartApp.sideMenu(home().getWindow().getDecorView());
        click(menu, R.string.iw);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.jU), String.valueOf(shadowOf(dialog).getMessage()));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AccountManager.get(app).getAccounts().length);

        click(menu, R.string.iw);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = null;
        for (long end = System.currentTimeMillis() + 60000; next == null && System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull(next);
        assertEquals(NabSplashLogoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, AccountManager.get(app).getAccounts().length);
        assertTrue(app.getSharedPreferences("ch_prefs", 0).getBoolean("logout", false));
        assertNull(app.getSharedPreferences("ch_prefs", 0).getString("sl_token", null));
    }
}
