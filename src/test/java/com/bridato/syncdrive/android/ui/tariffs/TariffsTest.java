package com.bridato.syncdrive.android.ui.tariffs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bridato.stubs.ConfigServer;
import com.bridato.stubs.TariffServer;
import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.StartApp;
import com.bridato.syncdrive.android.ui.atp.AtpAuthActivity;

import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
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
    private ConfigServer config;
    private TariffServer tariffs;

    @Before
    public void host() throws Exception {
        config = new ConfigServer(new File("stubs/config"));
        tariffs = new TariffServer();
        StartApp.pointAt(app, config);
        try (FileWriter w = new FileWriter(DebugProperties.getFile(app), true)) {
            w.write("tariffs.url=" + tariffs.getBase() + "\n");
        }
        tariffs.offer("offers/de", "S5", "Small", "5 GB", "2.99", "month");
        tariffs.offer("offers/de", "L50", "Large", "50 GB", "9.99", "month");
    }

    @After
    public void stop() {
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
        assertEquals(app.getString(R.string.gA), dialogText());
    }

    @Test
    public void aPaidOrderIsConfirmed() throws Exception {
        tariffs.setPaid("S5");
        TariffsActivity screen = open();
        screen.findViewById(R.id.dn).performClick();
        await(() -> screen.orderTask == null && ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(screen.nonce + " S5", tariffs.orders.get(0));
        assertEquals(app.getString(R.string.rT), dialogText());

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(AtpAuthActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("secret", login.getStringExtra("userPassword"));
        assertEquals("local", login.getStringExtra("lastSelectedOpco"));
        assertTrue(screen.isFinishing());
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
