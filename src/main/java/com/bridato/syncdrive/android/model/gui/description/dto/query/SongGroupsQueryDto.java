package com.bridato.syncdrive.android.model.gui.description.dto.query;

/**
 * List query for groups of songs: albums, artists, genres or playlists.
 */
public class SongGroupsQueryDto extends ListQueryDto {
	private static final long serialVersionUID = 1L;

	public SongGroupsQueryDto() {
	}

	public SongGroupsQueryDto(SongGroupsQueryDto srcDto) {
		super(srcDto);
	}
}
