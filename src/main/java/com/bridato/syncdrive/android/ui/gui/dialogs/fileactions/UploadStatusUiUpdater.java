package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The upload state that the screens share: the files picked for upload (the selection) and
 * whether the upload status is shown.
 */
@Singleton
public class UploadStatusUiUpdater {

    /** The files picked for upload. */
    public static class Selection {
        private final List<DescriptionItem> items = new ArrayList<DescriptionItem>();

        public synchronized List<DescriptionItem> getItems() {
            return new ArrayList<DescriptionItem>(items);
        }

        public synchronized void add(DescriptionItem item) {
            if (!items.contains(item)) {
                items.add(item);
            }
        }

        public synchronized void remove(DescriptionItem item) {
            items.remove(item);
        }

        public synchronized void clear() {
            items.clear();
        }
    }

    private final Selection selection = new Selection();
    private boolean visible;

    @Inject
    public UploadStatusUiUpdater() {
    }

    public Selection getSelection() {
        return selection;
    }

    public synchronized void setVisible(boolean visible) {
        this.visible = visible;
    }

    public synchronized boolean isVisible() {
        return visible;
    }
}
