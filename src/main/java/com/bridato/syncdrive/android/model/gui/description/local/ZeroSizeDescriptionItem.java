package com.bridato.syncdrive.android.model.gui.description.local;

import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.local.LatestMediaLoader.MediaType;

/**
 * A new media file whose size was still 0 when it was seen (it is being written); the scanner
 * looks at it again a little later. Two are equal when they name the same file.
 */
class ZeroSizeDescriptionItem {

    final LocalMediaScanner scanner;
    final MediaType mediaType;
    final DescriptionItem descriptionItem;

    ZeroSizeDescriptionItem(LocalMediaScanner scanner, MediaType mediaType, DescriptionItem descriptionItem) {
        this.scanner = scanner;
        this.mediaType = mediaType;
        this.descriptionItem = descriptionItem;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ZeroSizeDescriptionItem)) {
            return false;
        }
        String path = descriptionItem.getLocalFilePath();
        String other = ((ZeroSizeDescriptionItem) o).descriptionItem.getLocalFilePath();
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        String path = descriptionItem.getLocalFilePath();
        return path == null ? 0 : path.hashCode();
    }
}
