package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

/**
 * What the restore scan found in the cloud for the phone: how many pictures, videos, songs and
 * documents can be restored.
 */
public class MediaRestoreScanState {

    private final int pictures;
    private final int videos;
    private final int songs;
    private final int documents;

    public MediaRestoreScanState(int pictures, int videos, int songs, int documents) {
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
}
