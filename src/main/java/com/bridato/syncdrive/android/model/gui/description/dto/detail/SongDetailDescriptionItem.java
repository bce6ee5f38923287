package com.bridato.syncdrive.android.model.gui.description.dto.detail;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.dto.ContentPermission;
import com.bridato.syncdrive.android.model.visitor.DetailDescriptionVisitor;

public class SongDetailDescriptionItem extends DetailDescriptionItem {
	/**
	 * Each string stays null until its setter runs.
	 */
	private String title, artist, album, genre, composer, lyricist;
	/**
	 * Starts as a fresh permission object so isCopyrighted can be called before
	 * setContentPermission.
	 */
	private ContentPermission contentPermission = new ContentPermission();

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title)
    {
        this.title = title;
    }
    public final String getArtist() {
        return artist;
    }
	public final void setArtist(String artist)
    {
        this.artist = artist;
    }
    public final String getAlbum() {
        return album;
    }
    public final void setAlbum(String album)
    {
        this.album = album;
    }
    public final String getGenre() {
        return genre;
    }
    public final void setGenre(String genre)
    {
        this.genre = genre;
    }
    public final String getComposer() {
        return composer;
    }
    public final void setComposer(String composer)
    {
        this.composer = composer;
    }
    public final String getLyricist() {
        return lyricist;
    }
    public final void setLyricist(String lyricist)
    {
        this.lyricist = lyricist;
    }
    @Override
    public final void accept(ApiConfigManager apiConfigManager, DetailDescriptionVisitor detailDescriprionVisitor)
    {
    	detailDescriprionVisitor.bindSongDetail(apiConfigManager, this);
    }
    
    public final boolean isCopyrighted()
    {
        return contentPermission.isCopyrigthed();
    }
	
    public final void setContentPermission( ContentPermission contentPermission )
    {
        this.contentPermission = contentPermission;
    }

	
}
