package com.bridato.syncdrive.android.ui.tariffs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bridato.stubs.CarrierLoginServer;
import com.bridato.stubs.ConfigServer;
import com.bridato.stubs.TariffServer;
import com.bridato.syncdrive.android.CloudStoreRule;
import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.StartApp;
import com.bridato.syncdrive.android.ui.atp.AtpAuthActivity;
import com.bridato.syncdrive.android.ui.atp.AtpLoginTest;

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

/** The tariffs of the login's redirect are listed from the carrier's tariff server and ordered there. */
@RunWith(RobolectricTestRunner.class)
public class TariffsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final CloudStoreRule cloud = new CloudStoreRule();
    private ConfigServer config;
    private TariffServer tariffs;
    private CarrierLoginServer carrier;

    @Before
    public void host() throws Exception {
        config = new ConfigServer(new File("stubs/config"));
        tariffs = new TariffServer();
        carrier = new CarrierLoginServer();
        StartApp.pointAt(app, config);
        try (FileWriter w = new FileWriter(DebugProperties.getFile(app), true)) {
            w.write("tariffs.url=" + tariffs.getBase() + "\n");
        }
        tariffs.offer("offers/de", "S5", "Small", "5 GB", "2.99", "month");
        tariffs.offer("offers/de", "L50", "Large", "50 GB", "9.99", "month");
    }

    @After
    public void stop() {
        carrier.close();
        tariffs.close();
        config.close();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean();) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private TariffsActivity open() throws Exception {
        TariffsActivity screen = Robolectric.buildActivity(TariffsActivity.class,
                new Intent(app, TariffsActivity.class).putExtra("Location", "offers/de")
                        .putExtra("userPassword", "secret").putExtra("lastSelectedOpco", "local")).setup().get();
        await(() -> screen.nonce != null);
        return screen;
    }

    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void listsTheOfferedTariffsAndAnUnpaidOrderIsRefused() throws Exception {
        TariffsActivity screen = open();
        StringBuilder shown = new StringBuilder();
        collect(screen.findViewById(R.id.fP), shown);
        assertTrue(shown.toString(), shown.toString().contains("Small|5 GB, 2.99/month|"));
        assertTrue(shown.toString(), shown.toString().contains("Large|50 GB, 9.99/month|"));

        screen.findViewById(R.id.dn).performClick();
        await(() -> screen.orderTask == null && ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(screen.nonce + " S5", tariffs.orders.get(0));
        // the refusal keeps the screen and its tariffs, so another can be chosen
        assertEquals(app.getString(R.string.rX), dialogText());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        shown.setLength(0);
        collect(screen.findViewById(R.id.fP), shown);
        assertTrue(shown.toString(), shown.toString().contains("Large|50 GB, 9.99/month|"));
    }

    @Test
    public void aLocationWithoutTariffsSaysSoAndCloses() throws Exception {
        TariffsActivity screen = Robolectric.buildActivity(TariffsActivity.class,
                new Intent(app, TariffsActivity.class).putExtra("Location", "offers/none")).setup().get();
        await(() -> screen.loadTask == null && ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.rW), dialogText());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aLoginSentToTheTariffsOrdersOneAndSignsInAgain() throws Exception {
        tariffs.setPaid("S5");
        carrier.accept("5551234567", "secret", CloudStoreRule.USER, "t2");
        carrier.answer("5551234567", 303, "offers/de");
        StartApp.serveBindings(app);
        cloud.server.expireToken(CloudStoreRule.TOKEN);
        cloud.server.addUser(CloudStoreRule.USER, "t2");
        AtpLoginTest.useCarrierLogin(app, carrier);
        AtpAuthActivity login = (AtpAuthActivity) AtpLoginTest.fromWelcome(app, R.id.auth_button);
        ((TextView) login.findViewById(R.id.atp_login)).setText("5551234567");
        ((TextView) login.findViewById(R.id.atp_password)).setText("secret");
        login.findViewById(R.id.button_ok).performClick();
        await(login::isFinishing);

        TariffsActivity screen = (TariffsActivity) AtpLoginTest.next(app);
        await(() -> screen.nonce != null);
        StringBuilder shown = new StringBuilder();
        collect(screen.findViewById(R.id.fP), shown);
        assertTrue(shown.toString(), shown.toString().contains("Large|50 GB, 9.99/month|"));
        screen.findViewById(R.id.dn).performClick();
        await(() -> screen.orderTask == null && ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(screen.nonce + " S5", tariffs.orders.get(0));
        assertEquals(app.getString(R.string.rT), dialogText());

        // the order gave the account its tariff
        carrier.answer("5551234567", 200, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        AtpLoginTest.next(app);
        AtpLoginTest.awaitSignedIn();
    }

    private static void collect(android.view.View v, StringBuilder out) {
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('|');
        } else if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
