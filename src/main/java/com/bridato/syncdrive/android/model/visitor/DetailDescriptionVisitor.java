package com.bridato.syncdrive.android.model.visitor;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.dto.detail.CollectionDetailDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.detail.DocumentDetailDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.detail.FolderDetailDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.detail.MovieDetailDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.detail.NotSupportedDetailDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.detail.PictureDetailDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.detail.SongDetailDescriptionItem;

/**
 * Turns a detail item into the rows of a detail screen, one method per kind of item.
 */
public interface DetailDescriptionVisitor {

    void bindSongDetail(ApiConfigManager config, SongDetailDescriptionItem item);

    void bindMovieDetail(ApiConfigManager config, MovieDetailDescriptionItem item);

    void bindDocumentDetail(ApiConfigManager config, DocumentDetailDescriptionItem item);

    void bindNotSupportedDetail(ApiConfigManager config, NotSupportedDetailDescriptionItem item);

    void bindFolderDetail(ApiConfigManager config, FolderDetailDescriptionItem item);

    void bindPictureDetail(ApiConfigManager config, PictureDetailDescriptionItem item);

    void bindCollectionDetail(ApiConfigManager config, CollectionDetailDescriptionItem item);

    /** Drops the rows bound so far. */
    void clear();

    /** An item of no particular kind: it has no rows of its own. */
    void visitDefault();
}
