package com.bridato.syncdrive.android.model.gui.description.dto;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;

public class SongGroupsDescriptionItem extends GroupDescriptionItem {

    /**
     * The link of the group's cover: the cloud store's thumbnail of its first song at album-art
     * size, or, with original set, that song's content.
     */
    public String getAlbumArtPath(ApiConfigManager apiConfigManager, boolean original) {
        if (getContentToken() == null || apiConfigManager.getDvUrl() == null) {
            return null;
        }
        int size = apiConfigManager.getAlbumArtSize();
        return apiConfigManager.getDvUrl() + (original ? "/content/" + getContentToken()
                : "/thumbnails/" + getContentToken() + "/" + size + "x" + size);
    }
}
