package com.bridato.syncdrive.android.ui.p2p.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.MobileContentTransferServiceWrapper;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.OtherPhone;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.minonia.mct.sdk.contacts.aggregated.TestContactsProvider;
import com.minonia.mct.sdk.content.extraction.TestPhoneProvider;
import com.minonia.p2p.utilities.QRCode;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

/** The old phone's screens: from the mode choice to the QR code with its address and port. */
@RunWith(RobolectricTestRunner.class)
public class SourceScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MobileContentTransferServiceWrapper serving;
    private MobileContentTransferServiceWrapper target;

    @After
    public void tearDown() throws Exception {
        if (serving != null) {
            OtherPhone.release(serving);
        }
        if (target != null) {
            OtherPhone.release(target);
        }
    }

    @Before
    public void setUp() throws Exception {
        File phone = tmp.newFolder("storage", "emulated");
        ShadowEnvironment.setExternalStorageDirectory(phone.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestPhoneProvider.install();
        Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[0]);
        TestPhoneProvider.seedMessages(RuntimeEnvironment.getApplication().getContentResolver());
    }

    /** The activity that the last one started, started in turn, after the main looper ran. */
    static <T extends Activity> T next(Activity from, Class<T> expected) throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 200 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && !expected.getName().equals(intent.getComponent() == null ? null
                    : intent.getComponent().getClassName())) {
                intent = null;
            }
            if (intent == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull("no " + expected.getSimpleName() + " started", intent);
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static Button buttonWithText(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = buttonWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** From the mode choice to the QR screen, once its code is drawn. */
    private QRCodeGenerator showQrCode() throws Exception {
        ModeSelectionActivity modes = Robolectric.buildActivity(ModeSelectionActivity.class).setup().get();
        modes.findViewById(R.id.mct_mode_source_button).performClick();
        MctSourceIntroActivity intro = next(modes, MctSourceIntroActivity.class);
        serving = intro.mobileContentTransferServiceWrapper;
        intro.findViewById(R.id.mct_start_button).performClick();
        MctWiFiOptionsActivity wifi = next(intro, MctWiFiOptionsActivity.class);
        buttonWithText(wifi.getWindow().getDecorView(), wifi.getString(R.string.mct_wifi_next)).performClick();
        QRCodeGenerator qr = next(wifi, QRCodeGenerator.class);

        ImageView image = (ImageView) qr.findViewById(R.id.jm);
        for (int i = 0; i < 100 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return qr;
    }

    private static QRCode code(QRCodeGenerator qr) throws Exception {
        return new QRCode(decode(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.jm)).getDrawable()).getBitmap()));
    }

    @Test
    public void oldPhoneGathersItsContentAndShowsTheQrCodeAddressAndPort() throws Exception {
        QRCodeGenerator qr = showQrCode();
        String address = ((TextView) qr.findViewById(R.id.lU)).getText().toString();
        String port = ((TextView) qr.findViewById(R.id.lV)).getText().toString();
        QRCode code = code(qr);
        assertEquals(address, code.getHost());
        assertEquals(port, String.valueOf(code.getPort()));
        assertTrue(Integer.parseInt(port) > 0);
        assertTrue(address, address.matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
        // the code shows as large as it is drawn
        ImageView image = (ImageView) qr.findViewById(R.id.jm);
        assertEquals(((BitmapDrawable) image.getDrawable()).getBitmap().getHeight(), image.getHeight());
    }

    @Test
    public void oldPhonesTransferScreenEndsAsCancelledWhenTheNewPhoneCancels() throws Exception {
        QRCode code = code(showQrCode());
        // the new phone, paired by the code as its scanner pairs, fetches the offer
        target = OtherPhone.transfer((SyncDrive) RuntimeEnvironment.getApplication(), tmp.newFolder());
        target.setServer("127.0.0.1", code.getPort());
        target.setEncryptionKey(code.getName());
        assertTrue(target.connect(40000, 0, false));
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!"com.minonia.p2p.ServerTransferInProgress".equals(shown.getAction())) {
            shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        ContentTransferServerTransferActivity transfer =
                Robolectric.buildActivity(ContentTransferServerTransferActivity.class, shown).setup().get();
        // what the new phone's restore posts when it is cancelled
        target.postGlobalStatus("cancelled", 0L);
        ContentTransferServerEnd end = next(transfer, ContentTransferServerEnd.class);
        assertEquals(end.getString(R.string.transfer_cancelled_title),
                ((TextView) end.findViewById(R.id.end_title)).getText().toString());
    }
}
