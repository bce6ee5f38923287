package com.bridato.syncdrive.android.ui.p2p.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.ClientProgressObserver;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.ServerProgressObserver;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.MobileContentTransferServiceWrapper;
import com.minonia.p2p.containers.Status;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.OtherPhone;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.minonia.mct.sdk.contacts.aggregated.TestContactsProvider;
import com.minonia.mct.sdk.content.extraction.TestPhoneProvider;
import com.minonia.mct.sdk.pairing.qr.QRGenerator;
import com.minonia.p2p.utilities.QRCode;
import com.minonia.p2p.utilities.QRCode$Os;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The new phone's screens against an old phone on 127.0.0.1 (the app's own transfer engine with
 * a graph of its own): address and port, the PIN, the choice, the transfer and its summary.
 */
@RunWith(RobolectricTestRunner.class)
public class TargetScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SyncDrive app;
    private ContentResolver resolver;
    private File phone;
    private MobileContentTransferServiceWrapper source;
    /** The new phone's own transfer, once a screen has it. */
    private MobileContentTransferServiceWrapper newPhone;
    private final List<Intent> started = new ArrayList<Intent>();

    @Before
    public void setUp() throws Exception {
        app = (SyncDrive) RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        phone = tmp.newFolder("storage", "emulated");
        ShadowEnvironment.setExternalStorageDirectory(phone.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestPhoneProvider.install();
        Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[0]);
        TestPhoneProvider.seedMessages(resolver);
        File photo = new File(phone, "DCIM/a.jpg");
        FileUtils.writeStringToFile(photo, "a photo");
        TestPhoneProvider.insert(resolver, "content://media/external/images/media", "_data", photo);
        source = OtherPhone.source(app, tmp.newFolder());
        // the new phone starts empty
        resolver.delete(Uri.parse("content://sms"), null, null);
        resolver.delete(Uri.parse("content://call_log/calls"), null, null);
        resolver.delete(Uri.parse("content://mms"), null, null);
    }

    @After
    public void tearDown() throws Exception {
        OtherPhone.release(source);
        if (newPhone != null) {
            OtherPhone.release(newPhone);
        }
    }

    /** The first started intent that matches, running the main looper while it waits. */
    private Intent take(String classOrAction) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                started.add(intent);
            }
            for (Intent candidate : started) {
                if (classOrAction.equals(candidate.getAction()) || (candidate.getComponent() != null
                        && classOrAction.equals(candidate.getComponent().getClassName()))) {
                    started.remove(candidate);
                    return candidate;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    private <T extends Activity> T next(Class<T> screen) throws InterruptedException {
        Intent intent = take(screen.getName());
        assertNotNull("no " + screen.getSimpleName() + " started", intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private int count(String uri) {
        Cursor cursor = resolver.query(Uri.parse(uri), null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static void texts(android.view.View view, StringBuilder into) {
        if (view instanceof TextView) {
            into.append(((TextView) view).getText()).append('|');
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts(((android.view.ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    private static void enter(EditText field, String text) {
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** From the address and port to the choice of content, checking what the screens refuse. */
    private ClientContentTransferActivity pairByAddressAndPin() throws Exception {
        ClientIpAndPortEntryActivity entry = Robolectric.buildActivity(ClientIpAndPortEntryActivity.class).setup().get();
        ((EditText) entry.findViewById(R.id.iK)).setText(String.valueOf(source.getServerPort()));
        // no address, no connecting
        assertFalse(entry.findViewById(R.id.hC).isEnabled());
        ((EditText) entry.findViewById(R.id.fT)).setText("127.0.0.1");
        assertTrue(entry.findViewById(R.id.hC).isEnabled());
        entry.findViewById(R.id.hC).performClick();

        String pin = take("com.minonia.p2p.PinAction").getStringExtra("pin");
        ClientPinEntryActivity pinScreen = next(ClientPinEntryActivity.class);
        EditText pinField = (EditText) pinScreen.findViewById(R.id.iz);
        enter(pinField, pin.equals("0000") ? "1111" : "0000");
        Intent refused = take(WarningActivity.class.getName());
        assertEquals(app.getString(R.string.kB), refused.getStringExtra("BODY_FULL"));
        enter(pinField, pin);
        return next(ClientContentTransferActivity.class);
    }

    /** Every message (the MMS, restored last) and the call of the old phone are on the new one. */
    private void messagesAndCallArrived() throws InterruptedException {
        for (int i = 0; i < 200 && count("content://mms") == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, count("content://sms"));
        assertEquals(1, count("content://mms"));
        assertEquals(1, count("content://call_log/calls"));
    }

    @Test
    public void newPhoneConnectsByAddressPortAndPinAndReceivesWhatItChose() throws Exception {
        ClientContentTransferActivity choice = pairByAddressAndPin();
        choice.findViewById(R.id.mn).performClick();
        ClientTransferringActivity transferring = next(ClientTransferringActivity.class);
        ClientContentTransferSummaryActivity summary = next(ClientContentTransferSummaryActivity.class);
        assertNotNull(transferring);
        ExpandableListView list = (ExpandableListView) summary.findViewById(R.id.gC);
        StringBuilder listed = new StringBuilder();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            texts(list.getExpandableListAdapter().getGroupView(i, false, null, list), listed);
        }
        assertTrue(listed.toString(), listed.toString().contains("1 Photos|")
                && listed.toString().contains("1 Call log|") && listed.toString().contains("3 Messages|"));
        messagesAndCallArrived();
    }

    @Test
    public void newPhoneScansTheOldPhonesQrCodeAndReceivesWithoutAPin() throws Exception {
        // the old phone's code as its QR screen makes it: address, port, network and the key it set
        String key = UUID.randomUUID().toString().substring(0, 16);
        source.setEncryptionKey(key);
        String ssid = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID().replace("\"", "");
        Bitmap code = QRGenerator.generate(new QRCode(QRCode$Os.android, "127.0.0.1", source.getServerPort(), ssid, "", key).toString(), 350, 350);

        // from the mode choice: the new phone, whose SIM knows its number, starts and goes on from
        // the Wi-Fi options to the scanner
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5550100002");
        ModeSelectionActivity modes = Robolectric.buildActivity(ModeSelectionActivity.class).setup().get();
        modes.findViewById(R.id.mct_mode_target_button).performClick();
        MctTargetIntroActivity intro = next(MctTargetIntroActivity.class);
        newPhone = (MobileContentTransferServiceWrapper) intro.mobileContentTransfer;
        intro.findViewById(R.id.mct_start_button).performClick();
        MctWiFiOptionsActivity wifi = next(MctWiFiOptionsActivity.class);
        SourceScreensTest.buttonWithText(wifi.getWindow().getDecorView(), wifi.getString(R.string.mct_wifi_next)).performClick();
        MCTQRCodeScanning scanning = next(MCTQRCodeScanning.class);
        for (SurfaceHolder.Callback callback : shadowOf(scanning.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(scanning.surfaceView.getHolder());
        }
        // the camera's next preview frame shows the code
        java.lang.reflect.Field field = scanning.surfaceView.getClass().getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanning.surfaceView);
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                frame[y * size.width + x] = (byte) (code.getPixel(x, y) == Color.BLACK ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // let in without a PIN, the new phone reads the old one's encrypted content
        next(ClientContentTransferActivity.class).findViewById(R.id.mn).performClick();
        next(ClientTransferringActivity.class);
        next(ClientContentTransferSummaryActivity.class);
        messagesAndCallArrived();
    }

    @Test
    public void newPhoneFindsTheOldPhoneOnTheNetworkAndPairsWithItsPin() throws Exception {
        ClientPairingActivity pairing = Robolectric.buildActivity(ClientPairingActivity.class).setup().get();
        newPhone = (MobileContentTransferServiceWrapper) pairing.mobileContentTransfer;
        // the old phone's pairing screen announces it: its number, its own address and server port
        source.announceServer(10000, "P2P", "5550100001", "5550100001\nold phone",
                pairing.mobileContentTransferUtils.getIpAddress(), source.getServerPort());

        Intent asked = take("com.minonia.p2p.PinAction");
        assertNotNull("the old phone was not found", asked);
        String pin = asked.getStringExtra("pin");
        assertEquals(app.getString(R.string.mct_client_pairing_found, "P2P"),
                ((TextView) pairing.findViewById(R.id.mct_client_pairing_status)).getText().toString());
        enter((EditText) next(ClientPinEntryActivity.class).findViewById(R.id.iz), pin);
        assertNotNull(next(ClientContentTransferActivity.class));
    }

    @Test
    public void newPhoneSearchingPassesOverItsOwnAnnouncement() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5550100002");
        ClientPairingActivity pairing = Robolectric.buildActivity(ClientPairingActivity.class).setup().get();
        newPhone = (MobileContentTransferServiceWrapper) pairing.mobileContentTransfer;
        String ip = pairing.mobileContentTransferUtils.getIpAddress();
        // the new phone still announces itself from its old-phone screen, before the old phone does
        newPhone.announceServer(10000, "this phone", "5550100002", "5550100002\nthis phone", ip, 1);
        Thread.sleep(1000);
        source.announceServer(10000, "P2P", "5550100001", "5550100001\nold phone", ip, source.getServerPort());

        assertNotNull("the old phone was not found", take("com.minonia.p2p.PinAction"));
        assertEquals(app.getString(R.string.mct_client_pairing_found, "P2P"),
                ((TextView) pairing.findViewById(R.id.mct_client_pairing_status)).getText().toString());
    }

    @Test
    public void cancelOnTheTransferScreenStopsTheRestoreAndTheOldPhoneHearsIt() throws Exception {
        final LinkedBlockingQueue<String> sourceHeard = new LinkedBlockingQueue<String>();
        source.addServerObserver(new ServerProgressObserver() {
            public void onStatusUpdate(Status status) {}
            public void onTransferStarted() {}
            public void onTransferDone() { sourceHeard.add("done"); }
            public void onTransferFinished() {}
            public void onTransferCancelled() { sourceHeard.add("cancelled"); }
            public void onConnectionLost() {}
        });
        ClientContentTransferActivity choice = pairByAddressAndPin();
        // the restore waits at its first photo until the user has tapped
        final CountDownLatch atPhoto = new CountDownLatch(1);
        final CountDownLatch tapped = new CountDownLatch(1);
        ((MobileContentTransferServiceWrapper) choice.mobileContentTransfer).addClientObserver(new ClientProgressObserver() {
            public void onTransferStarted() {}
            public void onStatus(String status) {}
            public void onCategoryChanged() {}
            public void onRestoreStarted() {}
            public void onProgress(String category) {
                if ("photos.sync".equals(category) && atPhoto.getCount() > 0) {
                    atPhoto.countDown();
                    try {
                        tapped.await(30, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });
        choice.findViewById(R.id.mn).performClick();
        ClientTransferringActivity transferring = next(ClientTransferringActivity.class);
        assertTrue(atPhoto.await(60, TimeUnit.SECONDS));
        transferring.findViewById(R.id.cancel_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(transferring.findViewById(R.id.cancel_button).isEnabled());
        // the cancel reaches the engine off the UI thread, then the restore goes on from its photo
        Thread.sleep(1000);
        tapped.countDown();
        assertEquals("cancelled", sourceHeard.poll(30, TimeUnit.SECONDS));
        assertEquals(0, count("content://sms"));
    }
}
