package com.bridato.syncdrive.android.ui.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.bridato.syncdrive.android.ui.gui.activities.RestoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * SyncDrive's restore notification and what a tap opens (the backup's and the update's: HomeSummaryTest,
 * through the backup and the scheduled update check).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final SyncDrive app = (SyncDrive) RuntimeEnvironment.getApplication();

    @Test
    public void restoreFoundNotificationOpensTheRestoreScreen() throws Exception {
        Notification found = app.buildNotificationForId(20750);
        Intent tap = shadowOf(found.contentIntent).getSavedIntent();
        assertEquals(RestoreActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("called_from_notification", false));
        assertNotNull(tap.getByteArrayExtra("cert_bytes"));
    }
}
