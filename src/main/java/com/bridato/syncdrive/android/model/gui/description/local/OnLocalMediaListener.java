package com.bridato.syncdrive.android.model.gui.description.local;

import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.local.LatestMediaLoader.MediaType;

import java.util.List;

/**
 * Told by the local media scanner about the phone's media: counts, single changes and albums.
 */
public interface OnLocalMediaListener {

    void onMediaCountChanged(MediaType mediaType, int pendingCount, int totalCount);

    void onMediaModified(MediaType mediaType, DescriptionItem item, MediaModifiedState state);

    void onAlbumListUpdated(MediaType mediaType, List<DescriptionItem> albums);
}
