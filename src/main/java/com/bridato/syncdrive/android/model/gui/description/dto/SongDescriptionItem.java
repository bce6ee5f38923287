package com.bridato.syncdrive.android.model.gui.description.dto;

public class SongDescriptionItem extends DescriptionItem {

    private String lenghtTime;
    private String track;
    private String artist;
    private String album;
    private String genre;
    private String albumArtUri;

    public String getLenghtTime() {
        return lenghtTime;
    }

    public void setLenghtTime(String lenghtTime) {
        this.lenghtTime = lenghtTime;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getAlbumArtUri() {
        return albumArtUri;
    }

    public void setAlbumArtUri(String albumArtUri) {
        this.albumArtUri = albumArtUri;
    }
}
