package com.bridato.syncdrive.android.ui.gui.fragments;

import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;

/**
 * A screen that picks a file for another app: told when the picked file has been fetched, when
 * its download started and when it could not be had.
 */
public interface ContentPicker {

    void onPickedItemAvailable(String filePath);

    void onPickedItemStartedDownloading(DescriptionItem item);

    void onPickedItemRetrievalFailed(boolean isDialogCanceledByUser);
}
