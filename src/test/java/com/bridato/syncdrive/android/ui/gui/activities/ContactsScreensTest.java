package com.bridato.syncdrive.android.ui.gui.activities;

import static com.bridato.syncdrive.android.model.nab.SyncServiceSeam.failure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.bridato.syncdrive.android.model.nab.SyncServiceSeam;
import com.bridato.syncdrive.android.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The contacts and profile screens against the sync service seen at its ISyncManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void anotherNumberIsValidatedWithItsAccessCode() {
        SyncServiceSeam seam = new SyncServiceSeam();
        AccessCodeActivity screen = Robolectric.buildActivity(AccessCodeActivity.class).setup().get();
        screen.findViewById(R.id.fN).performClick();
        assertEquals("Please enter access code.", ShadowToast.getTextOfLatestToast());
        assertTrue(seam.calls.isEmpty());

        ((EditText) screen.findViewById(R.id.e)).setText("1234");
        seam.answer("doValidateProfileMDN", failure(47));
        screen.findViewById(R.id.fN).performClick();
        SyncServiceSeam.awaitTrue(() -> dialogText().contains("47)"));
        assertEquals("1234", seam.maps.get(0).get("param_access_code"));

        ((EditText) screen.findViewById(R.id.e)).setText("4321");
        screen.findViewById(R.id.fN).performClick();
        SyncServiceSeam.awaitTrue(screen::isFinishing);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ProfileSettings.class.getName(), next.getComponent().getClassName());
    }
}
