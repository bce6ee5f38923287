package com.bridato.syncdrive.android.model.application;

import com.minonia.mct.sdk.content.extraction.messages.MessageType;

import java.util.List;

/**
 * Shows the progress and outcome of a content transfer (MCT) in notifications.
 */
public interface MctListener {

    void showUploadProgressNotification(int notificationStringId, int totalUploaded, int totalCount);

    void showDownloadProgressNotification(int id, int totalCount);

    void showResumeNotification(int id, int itemsRemaining);

    void showMessageErrorNotification(List<MessageType> types);

    void showMessageWarningNotification(List<MessageType> types);

    void showMessageInfoNotification(List<MessageType> types);

    /** True while a transfer screen is showing. */
    boolean isActivityRunning();
}
