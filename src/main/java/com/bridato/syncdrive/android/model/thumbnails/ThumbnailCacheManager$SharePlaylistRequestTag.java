package com.bridato.syncdrive.android.model.thumbnails;

/**
 * Marks the thumbnail request of a shared playlist: the share's token, the playlist's "dvx" link
 * and its location.
 */
public class ThumbnailCacheManager$SharePlaylistRequestTag extends ThumbnailCacheManager$ThumbnailRequestTag {

    public final String shareToken;
    public final String playlistLink;
    public final String location;

    public ThumbnailCacheManager$SharePlaylistRequestTag(String shareToken, String playlistLink, String location) {
        super(playlistLink, false, null, 0L, null);
        this.shareToken = shareToken;
        this.playlistLink = playlistLink;
        this.location = location;
    }
}
