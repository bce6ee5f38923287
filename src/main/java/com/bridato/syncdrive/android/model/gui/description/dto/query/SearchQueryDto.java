package com.bridato.syncdrive.android.model.gui.description.dto.query;

/**
 * List query for the items whose names hold the search text.
 */
public class SearchQueryDto extends ListQueryDto {
	private static final long serialVersionUID = 1L;

	private String mSearchText;

	public SearchQueryDto() {
	}

	public SearchQueryDto(SearchQueryDto srcDto) {
		super(srcDto);
		mSearchText = srcDto.mSearchText;
	}

	public String getSearchText() {
		return mSearchText;
	}

	public void setSearchText(String searchText) {
		mNeedsRehash = true;
		mSearchText = searchText;
	}

	@Override
	protected StringBuilder getContents(int capacity) {
		return super.getContents(capacity).append('@').append(mSearchText);
	}
}
