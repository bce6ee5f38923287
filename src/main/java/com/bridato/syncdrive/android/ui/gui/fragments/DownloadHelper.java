package com.bridato.syncdrive.android.ui.gui.fragments;

import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Puts the files that a data list chose on the download queue, and holds the file action
 * (delete, favourite, upload...) that the list runs now.
 */
public class DownloadHelper {

    private final Provider<DownloadQueue> downloadQueueProvider;
    private FileAction fileAction;

    @Inject
    public DownloadHelper(Provider<DownloadQueue> downloadQueueProvider) {
        this.downloadQueueProvider = downloadQueueProvider;
    }

    public final void setFileAction(FileAction fileAction) {
        this.fileAction = fileAction;
    }

    public final FileAction getFileAction() {
        return fileAction;
    }

    /** Downloads every item that the query lists. */
    public final void downloadQuery(ListQueryDto query, boolean toGallery, boolean silent) {
        downloadQueueProvider.get().addQuery(query, toGallery, silent);
    }

    public final void downloadItems(List<DescriptionItem> items, boolean toGallery, boolean silent) {
        downloadQueueProvider.get().addItems(items, toGallery, silent);
    }

    public final void downloadItem(DescriptionItem item, boolean toGallery, boolean silent) {
        List<DescriptionItem> items = new ArrayList<DescriptionItem>();
        items.add(item);
        downloadItems(items, toGallery, silent);
    }

    /** Saves the items to the phone's gallery. */
    public final void saveItems(List<DescriptionItem> items, boolean toGallery, boolean silent) {
        downloadItems(items, true, silent);
    }
}
