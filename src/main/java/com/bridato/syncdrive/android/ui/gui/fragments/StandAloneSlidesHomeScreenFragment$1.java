/*
 * Runs on the UI thread for one shared-preference change, and acts only for the two backup status
 * keys. It recomputes the fragment's backup status and shows it through the progress bar, status
 * text and status container. It then refreshes the contact card and the last sync label. Status 1
 * shows one message, status 2 hides the container, and any other value shows a second message.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.SharedPreferences;
import android.view.View;

import com.bridato.syncdrive.android.ui.R;

class StandAloneSlidesHomeScreenFragment$1 implements Runnable {
    final String key;
    final SharedPreferences preferences;
    final StandAloneSlidesHomeScreenFragment fragment;

    StandAloneSlidesHomeScreenFragment$1(StandAloneSlidesHomeScreenFragment fragment, String key, SharedPreferences preferences) {
        this.fragment = fragment;
        this.key = key;
        this.preferences = preferences;
    }

    public void run() {
        // The fragment may be detached by the time this posted runnable runs, and every step below
        // needs its activity.
        if (fragment.getActivity() != null) {
            if ("backup_status".equals(key) || "contacts_backup_status".equals(key)) {
                fragment.backupStatus = fragment.updateBackupStatus(preferences);
                int globalBackupStatus = fragment.backupStatus;
                fragment.mLog.debug("StandAloneSlidesHomeScreenFragment",
                        "updatePendingStatusLine.called, globalBackupStatus: %d", globalBackupStatus);
                // These views stay null until onCreateView inflates the layout, so the text update
                // is skipped while the two refresh calls below still run.
                if (fragment.progressBar != null) {
                    if (fragment.statusText != null) {
                        if (fragment.statusContainer != null) {
                            if (globalBackupStatus == 1) {
                                fragment.progressBar.setVisibility(View.GONE);
                                fragment.statusText.setText(R.string.iG);
                                fragment.statusContainer.setVisibility(View.VISIBLE);
                            } else {
                                fragment.progressBar.setVisibility(View.GONE);
                                if (globalBackupStatus == 2) {
                                    fragment.statusContainer.setVisibility(View.GONE);
                                } else {
                                    fragment.statusText.setText(R.string.iO);
                                    fragment.statusContainer.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
                fragment.refreshContactStats();
                fragment.updateLastSyncLabel();
            }
        }
    }
}
