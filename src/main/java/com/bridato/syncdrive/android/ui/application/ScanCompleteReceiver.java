/*
 * Result receiver handed to the logout task started on a locale change. Whatever result code
 * arrives, it rescans local media and then relaunches the app's launcher activity.
 */
package com.bridato.syncdrive.android.ui.application;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class ScanCompleteReceiver extends ResultReceiver {

    final SyncDrive drive;

    ScanCompleteReceiver(SyncDrive application, final Handler handler) {
        // A null handler makes onReceiveResult run on whichever thread calls send.
        super(null);
        drive = application;
    }

    @Override
    protected void onReceiveResult(final int resultCode, final Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        drive.mLocalMediaScanner.rescan();
        final Intent intent = drive.getPackageManager().getLaunchIntentForPackage(
        drive.getApplicationContext().getPackageName());
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        drive.startActivity(intent);
    }

}
