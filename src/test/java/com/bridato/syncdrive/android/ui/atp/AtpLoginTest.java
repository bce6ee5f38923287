package com.bridato.syncdrive.android.ui.atp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridato.stubs.CarrierLoginServer;
import com.bridato.stubs.ConfigServer;
import com.bridato.syncdrive.android.CloudStoreRule;
import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.StartApp;
import com.bridato.syncdrive.android.ui.gui.activities.WelcomeActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.ui.nab.NabSplashLogoActivity;
import com.bridato.syncdrive.android.ui.nab.util.NabCustomAlertDialogBuilder;

import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The carrier login and registration from the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class AtpLoginTest {

    @Rule
    public final CloudStoreRule cloud = new CloudStoreRule();
    private final Application app = RuntimeEnvironment.getApplication();
    private ConfigServer config;
    private CarrierLoginServer carrier;

    @Before
    public void host() throws Exception {
        config = new ConfigServer(new File("stubs/config"));
        StartApp.pointAt(app, config);
        StartApp.serveBindings(app);
        carrier = new CarrierLoginServer();
        // the login's cloud token is the store's only valid one
        cloud.server.expireToken(CloudStoreRule.TOKEN);
        cloud.server.addUser(CloudStoreRule.USER, "t2");
    }

    @After
    public void stop() {
        carrier.close();
        config.close();
    }

    /** Points the app at the carrier's login server. */
    public static void useCarrierLogin(Application app, CarrierLoginServer carrier) throws Exception {
        try (FileWriter w = new FileWriter(DebugProperties.getFile(app), true)) {
            w.write("atp.url=" + carrier.getBase() + "\n");
        }
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean();) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Starts the app, taps the welcome screen's button and opens the screen that it starts. */
    public static Activity fromWelcome(Application app, int button) throws Exception {
        Robolectric.buildActivity(NabSplashLogoActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        await(() -> new File(app.getDir("config", 0), "carriers.xml").isFile());
        shadowOf(Looper.getMainLooper()).idle();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the splash's own screens
        }
        welcome.findViewById(button).performClick();
        return next(app);
    }

    /** Opens the screen that the app started last. */
    public static Activity next(Application app) throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }

    private static AlertDialog awaitWarning(Dialog before) throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** A signed-in login ends with the settings of the first login, the login's cloud user and token kept. */
    public static void awaitSignedIn() throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog() instanceof NabCustomAlertDialogBuilder);
        AuthenticationStorage storage = CloudStoreRule.get(AuthenticationStorage.class);
        assertTrue(storage.isAuthenticated());
        assertEquals(CloudStoreRule.USER, storage.getDvUserUid());
        assertEquals("t2", storage.getAccessToken());
    }

    private AtpAuthActivity carrierLoginScreen() throws Exception {
        useCarrierLogin(app, carrier);
        return (AtpAuthActivity) fromWelcome(app, R.id.auth_button);
    }

    private static void type(AtpAuthActivity login, String user, String password) {
        ((TextView) login.findViewById(R.id.atp_login)).setText(user);
        ((TextView) login.findViewById(R.id.atp_password)).setText(password);
        login.findViewById(R.id.button_ok).performClick();
    }

    @Test
    public void anUnknownAccountIsRefused() throws Exception {
        AtpAuthActivity login = (AtpAuthActivity) fromWelcome(app, R.id.auth_button);
        type(login, "5551234567", "secret");
        assertEquals(app.getString(R.string.atp_login_failed), message(awaitWarning(null)));
        assertFalse(login.isFinishing());
    }

    @Test
    public void aCarrierAccountSignsIn() throws Exception {
        carrier.accept("5551234567", "secret", CloudStoreRule.USER, "t2");
        AtpAuthActivity login = carrierLoginScreen();
        type(login, "5551234567", "secret");
        awaitSignedIn();
        assertTrue(cloud.server.getRequests().toString(),
                cloud.server.getRequests().stream().anyMatch(r -> r.startsWith("PUT /users/u1/repositories/")));
    }

    @Test
    public void aWrongPasswordError413AndATerminatedAccountTakeTheirPaths() throws Exception {
        carrier.accept("5551234567", "secret", CloudStoreRule.USER, "t2");
        AtpAuthActivity login = carrierLoginScreen();
        type(login, "5551234567", "wrong");
        AlertDialog failed = awaitWarning(null);
        assertEquals(app.getString(R.string.atp_login_failed), message(failed));

        carrier.answer("5551234567", 413, null);
        type(login, "5551234567", "secret");
        assertEquals(app.getString(R.string.atp_login_unauthorized), message(awaitWarning(failed)));
        assertFalse(login.isFinishing());

        carrier.answer("5551234567", 410, null);
        type(login, "5551234567", "secret");
        await(login::isFinishing);
        Intent warning = shadowOf(app).getNextStartedActivity();
        assertEquals(WarningActivity.class.getName(), warning.getComponent().getClassName());
        assertEquals(R.string.account_read_only_terminated, warning.getIntExtra("HEAD", 0));
        AuthenticationStorage storage = CloudStoreRule.get(AuthenticationStorage.class);
        assertEquals(CloudStoreRule.TOKEN, storage.getAccessToken());
        Robolectric.buildActivity(WarningActivity.class, warning).setup();
        assertNull(storage.getAccessToken());
        assertFalse(storage.isAuthenticated());
    }

    @Test
    public void aNumberWithItsPinRegistersAndSignsIn() throws Exception {
        carrier.sendPin("15550001111", "4321", CloudStoreRule.USER, "t2");
        useCarrierLogin(app, carrier);
        AtpVerifyAccountActivity verify = (AtpVerifyAccountActivity) fromWelcome(app, R.id.verify_account_button);
        LinearLayout form = (LinearLayout) ((android.view.ViewGroup) verify.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("5550001111");
        ((EditText) form.getChildAt(2)).setText("4321");
        form.getChildAt(3).performClick();

        AtpRegistrationActivity registration = (AtpRegistrationActivity) next(app);
        ((TextView) registration.findViewById(R.id.atp_email)).setText("ann@example.com");
        ((TextView) registration.findViewById(R.id.atp_password)).setText("pw123456");
        ((TextView) registration.findViewById(R.id.atp_confirm_password)).setText("pw123456");
        assertTrue(registration.findViewById(R.id.positive_button).isEnabled());
        registration.findViewById(R.id.positive_button).performClick();
        AlertDialog registered = awaitWarning(null);
        assertEquals(app.getString(R.string.atp_registration_success_email, "ann@example.com"), message(registered));
        registered.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        next(app);
        awaitSignedIn();
        assertEquals("15550001111", CloudStoreRule.get(AuthenticationStorage.class).getUserName());
    }
}
