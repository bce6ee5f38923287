package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * What the restore scan found in the cloud for the phone: how many pictures, videos, songs and
 * documents can be restored.
 */
public class MediaRestoreScanState {

    private final int pictures;
    private final int videos;
    private final int songs;
    private final int documents;
    private final List<DescriptionItem> items;

    public MediaRestoreScanState(int pictures, int videos, int songs, int documents) {
        this(pictures, videos, songs, documents, new ArrayList<DescriptionItem>());
    }

    /** @param items the cloud's items that the phone lacks, which a restore brings back */
    public MediaRestoreScanState(int pictures, int videos, int songs, int documents, List<DescriptionItem> items) {
        this.items = items;
        this.pictures = pictures;
        this.videos = videos;
        this.songs = songs;
        this.documents = documents;
    }

    public int getPictures() {
        return pictures;
    }

    public int getVideos() {
        return videos;
    }

    public int getSongs() {
        return songs;
    }

    public int getDocuments() {
        return documents;
    }

    public List<DescriptionItem> getItems() {
        return items;
    }
}
