package com.bridato.syncdrive.android.model.transport;

/** Told when a restore (download of backed-up items) starts and finishes. */
public interface DownloadDescriptionItemHolder$OnRestoreChangeListener {

    void onRestoreStarted();

    void onRestoreFinished();
}
