package com.bridato.syncdrive.android.model.gui.description.dto.query;

/**
 * List query for a folder of a repository: the folder's path (null for the root).
 */
public class PathListQueryDto extends ListQueryDto {
	private static final long serialVersionUID = 1L;

	private String mPath;

	public PathListQueryDto() {
	}

	public PathListQueryDto(PathListQueryDto srcDto) {
		super(srcDto);
		mPath = srcDto.mPath;
	}

	public String getPath() {
		return mPath;
	}

	public void setPath(String path) {
		mNeedsRehash = true;
		mPath = path;
	}

	@Override
	protected StringBuilder getContents(int capacity) {
		return super.getContents(capacity).append('@').append(mPath);
	}
}
