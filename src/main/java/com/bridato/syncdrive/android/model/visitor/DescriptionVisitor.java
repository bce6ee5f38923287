package com.bridato.syncdrive.android.model.visitor;

import com.bridato.syncdrive.android.model.adapters.helpers.ViewHolder;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.DocumentDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.FolderDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.GalleryAlbumsDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.MovieDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.NotSupportedDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.PictureAlbumsDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.PictureDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.RepositoryDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.SongDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.SongGroupsDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.TimeLineDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.VideoCollectionsDescriptionItem;

/**
 * Binds each kind of item of the data lists to its row.
 */
public interface DescriptionVisitor {

    void bindDescription(DescriptionItem item, ViewHolder holder);

    void bindSong(SongDescriptionItem item, ViewHolder holder, boolean useAOS);

    void bindMovie(MovieDescriptionItem item, ViewHolder holder);

    void bindDocument(DocumentDescriptionItem item, ViewHolder holder);

    void bindPicture(PictureDescriptionItem item, ViewHolder holder);

    void bindSongGroups(SongGroupsDescriptionItem item, ViewHolder holder, boolean withAOS);

    void bindVideoCollections(VideoCollectionsDescriptionItem item, ViewHolder holder);

    void bindPictureAlbums(PictureAlbumsDescriptionItem item, ViewHolder holder);

    void bindGalleryAlbums(GalleryAlbumsDescriptionItem item, ViewHolder holder);

    void bindTimeLine(TimeLineDescriptionItem item, ViewHolder holder);

    void bindFolder(FolderDescriptionItem item, ViewHolder holder);

    void bindNotSupported(NotSupportedDescriptionItem item, ViewHolder holder);

    void bindRepository(RepositoryDescriptionItem item, ViewHolder holder);

    void setSelectionMode(boolean isSelectionMode);

    void clear();
}
