package com.bridato.syncdrive.android.ui.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.bridato.syncdrive.android.model.util.sync.SyncUtils.BACKUP_INFO;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils.BACKUP_STATE;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.RestoreActivity;
import com.bridato.syncdrive.android.ui.nab.AppUpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** SyncDrive's notifications: the backup's, the update's and the restore's, and what a tap opens. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final SyncDrive app = (SyncDrive) RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void backupProgressThenResultWhoseTapClearsIt() throws Exception {
        app.onBackupStateChanged(BACKUP_STATE.STARTED, BACKUP_INFO.NONE, true);
        Notification started = shadowOf(notifications).getNotification(47857);
        assertEquals(app.getText(R.string.backup_started), started.tickerText);

        app.onBackupStateChanged(BACKUP_STATE.FINISHED, BACKUP_INFO.NONE, false);
        assertNull(shadowOf(notifications).getNotification(47857));
        Notification finished = shadowOf(notifications).getNotification(3);
        assertEquals(app.getText(R.string.backup_finished), finished.tickerText);

        finished.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(3));
    }

    @Test
    public void updateNotificationOpensTheUpdateScreen() throws Exception {
        app.showUpdateNotification("http://127.0.0.1/update");
        Intent tap = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
        ResolveInfo screen = app.getPackageManager().resolveActivity(tap, 0);
        assertEquals(AppUpdateActivity.class.getName(), screen.activityInfo.name);

        Robolectric.buildActivity(AppUpdateActivity.class, tap).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.app_update_message), String.valueOf(shadowOf(dialog).getMessage()));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/update", view.getDataString());
    }

    @Test
    public void restoreFoundNotificationOpensTheRestoreScreen() throws Exception {
        Notification found = app.buildNotificationForId(20750);
        Intent tap = shadowOf(found.contentIntent).getSavedIntent();
        assertEquals(RestoreActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("called_from_notification", false));
        assertNotNull(tap.getByteArrayExtra("cert_bytes"));
    }
}
