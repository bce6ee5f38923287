package com.bridato.syncdrive.android.ui.nab;

import static com.bridato.syncdrive.android.model.nab.SyncServiceSeam.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.nab.SyncServiceSeam;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.util.DevicemangementActivity;
import com.torsavio.android.wsgModel.Endpoint;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The contacts backup screens of the side menu against the sync service seen at its ISyncManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsBackupScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static Endpoint endpoint(String type, String id, String name, String contacts) {
        Endpoint endpoint = new Endpoint();
        endpoint.setEndpointType(type);
        endpoint.setEndpointId(id);
        endpoint.setName(name);
        endpoint.addAttribute("contacts", contacts);
        return endpoint;
    }

    private static void confirmLatestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void devicesListDeleteAnotherAndThisOne() {
        SyncServiceSeam seam = new SyncServiceSeam();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("350000000000001");
        seam.answer("doGetEndpointDetails", ok("endpointList", List.of(
                endpoint("cloud", "endpoint-350000000000001", "This phone", "12"),
                endpoint("cloud", "endpoint-350000000000002", "Old phone", "5"),
                endpoint("google.portal", "endpoint-g", "Google", "0"))));
        DevicemangementActivity devices = Robolectric.buildActivity(DevicemangementActivity.class).setup().get();
        ListView list = (ListView) devices.findViewById(android.R.id.list);
        SyncServiceSeam.awaitTrue(() -> list.getAdapter().getCount() > 0);
        assertEquals("This phone", ((TextView) devices.findViewById(R.id.du)).getText().toString());
        assertEquals("Old phone", list.getAdapter().getItem(0));

        list.performItemClick(null, 0, 0);
        confirmLatestDialog();
        SyncServiceSeam.awaitTrue(() -> seam.calls.contains("doDeleteEndpointDetails"));
        assertEquals("endpoint-350000000000002", seam.maps.get(seam.calls.size() - 1).get("endpointId"));
        SyncServiceSeam.awaitTrue(() -> list.getAdapter().getCount() == 0);

        // deleting this phone resets the app
        devices.findViewById(R.id.dt).performClick();
        confirmLatestDialog();
        SyncServiceSeam.awaitTrue(() -> seam.calls.lastIndexOf("doDeleteEndpointDetails") > 1);
        assertEquals("endpoint-350000000000001", seam.maps.get(seam.calls.size() - 1).get("endpointId"));
        SyncServiceSeam.awaitTrue(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && app.getString(R.string.fx).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        confirmLatestDialog();
        SyncServiceSeam.awaitTrue(devices::isFinishing);
        assertTrue(seam.calls.contains("doResetApp"));
    }
}
